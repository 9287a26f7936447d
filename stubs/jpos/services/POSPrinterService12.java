/*
 * Stand-in for the POSPrinter service interface (UnifiedPOS 1.2) of the printer vendor's Android
 * JavaPOS port (not served by any registry). It takes the place of the javapos jar's interface of
 * the same name, as project classes come first on the class path: it declares the same methods,
 * then the Android port's additions (printer and presenter status, character encoding, paper
 * eject, raw data, the customer display, lines and boxes, printer lock and stored images).
 */
package jpos.services;

import android.graphics.Bitmap;

import jpos.JposException;

public interface POSPrinterService12 extends BaseService {
    // Methods of the javapos jar's interface.

    int getCapCharacterSet() throws JposException;
    boolean getCapConcurrentJrnRec() throws JposException;
    boolean getCapConcurrentJrnSlp() throws JposException;
    boolean getCapConcurrentRecSlp() throws JposException;
    boolean getCapCoverSensor() throws JposException;
    boolean getCapJrn2Color() throws JposException;
    boolean getCapJrnBold() throws JposException;
    boolean getCapJrnDhigh() throws JposException;
    boolean getCapJrnDwide() throws JposException;
    boolean getCapJrnDwideDhigh() throws JposException;
    boolean getCapJrnEmptySensor() throws JposException;
    boolean getCapJrnItalic() throws JposException;
    boolean getCapJrnNearEndSensor() throws JposException;
    boolean getCapJrnPresent() throws JposException;
    boolean getCapJrnUnderline() throws JposException;
    boolean getCapRec2Color() throws JposException;
    boolean getCapRecBarCode() throws JposException;
    boolean getCapRecBitmap() throws JposException;
    boolean getCapRecBold() throws JposException;
    boolean getCapRecDhigh() throws JposException;
    boolean getCapRecDwide() throws JposException;
    boolean getCapRecDwideDhigh() throws JposException;
    boolean getCapRecEmptySensor() throws JposException;
    boolean getCapRecItalic() throws JposException;
    boolean getCapRecLeft90() throws JposException;
    boolean getCapRecNearEndSensor() throws JposException;
    boolean getCapRecPapercut() throws JposException;
    boolean getCapRecPresent() throws JposException;
    boolean getCapRecRight90() throws JposException;
    boolean getCapRecRotate180() throws JposException;
    boolean getCapRecStamp() throws JposException;
    boolean getCapRecUnderline() throws JposException;
    boolean getCapSlp2Color() throws JposException;
    boolean getCapSlpBarCode() throws JposException;
    boolean getCapSlpBitmap() throws JposException;
    boolean getCapSlpBold() throws JposException;
    boolean getCapSlpDhigh() throws JposException;
    boolean getCapSlpDwide() throws JposException;
    boolean getCapSlpDwideDhigh() throws JposException;
    boolean getCapSlpEmptySensor() throws JposException;
    boolean getCapSlpFullslip() throws JposException;
    boolean getCapSlpItalic() throws JposException;
    boolean getCapSlpLeft90() throws JposException;
    boolean getCapSlpNearEndSensor() throws JposException;
    boolean getCapSlpPresent() throws JposException;
    boolean getCapSlpRight90() throws JposException;
    boolean getCapSlpRotate180() throws JposException;
    boolean getCapSlpUnderline() throws JposException;
    boolean getCapTransaction() throws JposException;
    boolean getAsyncMode() throws JposException;
    void setAsyncMode(boolean asyncMode) throws JposException;
    int getCharacterSet() throws JposException;
    void setCharacterSet(int characterSet) throws JposException;
    String getCharacterSetList() throws JposException;
    boolean getCoverOpen() throws JposException;
    int getErrorLevel() throws JposException;
    int getErrorStation() throws JposException;
    String getErrorString() throws JposException;
    boolean getFlagWhenIdle() throws JposException;
    void setFlagWhenIdle(boolean flagWhenIdle) throws JposException;
    String getFontTypefaceList() throws JposException;
    boolean getJrnEmpty() throws JposException;
    boolean getJrnLetterQuality() throws JposException;
    void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException;
    int getJrnLineChars() throws JposException;
    void setJrnLineChars(int jrnLineChars) throws JposException;
    String getJrnLineCharsList() throws JposException;
    int getJrnLineHeight() throws JposException;
    void setJrnLineHeight(int jrnLineHeight) throws JposException;
    int getJrnLineSpacing() throws JposException;
    void setJrnLineSpacing(int jrnLineSpacing) throws JposException;
    int getJrnLineWidth() throws JposException;
    boolean getJrnNearEnd() throws JposException;
    int getMapMode() throws JposException;
    void setMapMode(int mapMode) throws JposException;
    int getOutputID() throws JposException;
    String getRecBarCodeRotationList() throws JposException;
    boolean getRecEmpty() throws JposException;
    boolean getRecLetterQuality() throws JposException;
    void setRecLetterQuality(boolean recLetterQuality) throws JposException;
    int getRecLineChars() throws JposException;
    void setRecLineChars(int recLineChars) throws JposException;
    String getRecLineCharsList() throws JposException;
    int getRecLineHeight() throws JposException;
    void setRecLineHeight(int recLineHeight) throws JposException;
    int getRecLineSpacing() throws JposException;
    void setRecLineSpacing(int recLineSpacing) throws JposException;
    int getRecLinesToPaperCut() throws JposException;
    int getRecLineWidth() throws JposException;
    boolean getRecNearEnd() throws JposException;
    int getRecSidewaysMaxChars() throws JposException;
    int getRecSidewaysMaxLines() throws JposException;
    int getRotateSpecial() throws JposException;
    void setRotateSpecial(int rotateSpecial) throws JposException;
    String getSlpBarCodeRotationList() throws JposException;
    boolean getSlpEmpty() throws JposException;
    boolean getSlpLetterQuality() throws JposException;
    void setSlpLetterQuality(boolean slpLetterQuality) throws JposException;
    int getSlpLineChars() throws JposException;
    void setSlpLineChars(int slpLineChars) throws JposException;
    String getSlpLineCharsList() throws JposException;
    int getSlpLineHeight() throws JposException;
    void setSlpLineHeight(int slpLineHeight) throws JposException;
    int getSlpLinesNearEndToEnd() throws JposException;
    int getSlpLineSpacing() throws JposException;
    void setSlpLineSpacing(int slpLineSpacing) throws JposException;
    int getSlpLineWidth() throws JposException;
    int getSlpMaxLines() throws JposException;
    boolean getSlpNearEnd() throws JposException;
    int getSlpSidewaysMaxChars() throws JposException;
    int getSlpSidewaysMaxLines() throws JposException;
    void beginInsertion(int timeout) throws JposException;
    void beginRemoval(int timeout) throws JposException;
    void clearOutput() throws JposException;
    void cutPaper(int partialCut) throws JposException;
    void endInsertion() throws JposException;
    void endRemoval() throws JposException;
    void printBarCode(int station, String barCodeData, int barCodeSymbology, int barCodeHeight,
            int barCodeWidth, int barCodeAlignment, int barCodeTextPosition) throws JposException;
    void printBitmap(int station, String fileName, int width, int alignment) throws JposException;
    void printImmediate(int station, String data) throws JposException;
    void printNormal(int station, String data) throws JposException;
    void printTwoNormal(int stations, String data1, String data2) throws JposException;
    void rotatePrint(int station, int rotation) throws JposException;
    void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
            throws JposException;
    void setLogo(int location, String data) throws JposException;
    void transactionPrint(int station, int control) throws JposException;
    void validateData(int station, String data) throws JposException;

    // Additions of the Android port.

    int getPrinterStatus() throws JposException;
    int getCharacterEncoding() throws JposException;
    void setCharacterEncoding(int characterEncoding) throws JposException;
    void ejectPaper(int station) throws JposException;
    byte getPresenterStatus() throws JposException;
    void printRawData(String text) throws JposException;
    void displayString(String data) throws JposException;
    void displayStringAtLine(int line, String data) throws JposException;
    void clearScreen() throws JposException;
    void setTextEncoding(int textEncoding) throws JposException;
    void setDisplayCharacterset(int characterset) throws JposException;
    void setDisplayInternationalCharacterset(int internationalCharset) throws JposException;
    void printLine(int xStart, int yStart, int xStop, int yStop, int width) throws JposException;
    void printBox(int xStart, int yStart, int xStop, int yStop, int width) throws JposException;
    void setPrinterLock() throws JposException;
    void setPrinterUnlock() throws JposException;
    void storeImage(Bitmap bitmap, int horizontalSize, int verticalSize, int imageNumber)
            throws JposException;
    void storeImageFile(String fileName, int horizontalSize, int verticalSize, int imageNumber)
            throws JposException;
    void displayImage(int imageNumber, int xPos, int yPos) throws JposException;
    void clearImage(boolean clearAll, int imageNumber) throws JposException;
}
