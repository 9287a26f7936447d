/*
 * Turns text with embedded ESC| escape sequences into an ESC/POS byte stream. build splits the
 * input before each escape prefix and finds the recognized command at the head of each piece with
 * one combined regex. It passes that command to getPrinterCommand, which either appends printer
 * commands to the EscPosEmul buffer or only updates the stored width and height nibbles. Any text
 * left after the command gets a size command built from those nibbles and a code page command, and
 * is then encoded and appended. The buffer is cleared at the start of build and read out with
 * PopAll at its end, so each call returns one byte array.
 */
package com.fenvilia.printer.builder;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.charset.BXLCharacterset;
import com.bixolon.commonlib.log.LogService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.POSPrinterConst;

public final class EscapeSequenceBuilder {
  
  private static final String TAG = EscapeSequenceBuilder.class.getSimpleName();
  private static final String VERTICAL_BAR = "\\|";
  /**
   * The escape byte 0x1B followed by a regex-escaped vertical bar. Every constant below is a
   * regex, and this prefix is two characters long in the matched text, which is why
   * getPrinterCommand reads arguments from index 2.
   */
  private static final String ESC = new String(new byte[] {(byte) 0x1b}) + VERTICAL_BAR;
  private static final String ANY_DIGIT_CHARACTER = "[0-9]";
  private static final String DISABLED = "!";
  private static final String ZERO_OR_MORE = "*";
  private static final String ZERO_OR_ONE = "?";
  private static final String ONE_OR_MORE = "+";
  /**
   * Digit counts differ by command: ZERO_OR_MORE allows a bare form such as ESC|P, ONE_OR_MORE
   * requires at least one digit, and the two scale commands take exactly one digit.
   */
  private static final String PAPER_CUT = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "P";
  private static final String FEED_PAPER_CUT = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fP";
  private static final String FEED_PAPER_CUT_STAMP = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sP";
  private static final String FIRE_STAMP = ESC + "sL";
  private static final String PRINT_BITMAP = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "B";
  private static final String PRINT_TOP_LOGO = ESC + "tL";
  private static final String PRINT_BOTTOM_LOGO = ESC + "bL";
  private static final String FEED_LINES = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "lF";
  private static final String FEED_UNITS = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "uF";
  private static final String FEED_REVERSE = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rF";
  private static final String PASS_THROUGH_EMBEDDED_DATA = ESC + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "E";
  private static final String PRINT_IN_LINE_BARCODE = ESC + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "R";
  private static final String PRINT_IN_LINE_RULED_LINE = ESC + "\\*" + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "dL";
  private static final String FONT_TYPEFACE_SELECTION = ESC + ANY_DIGIT_CHARACTER + ONE_OR_MORE + "fT";
  /**
   * DISABLED with ZERO_OR_ONE makes a leading '!' optional; getPrinterCommand checks index 2 for
   * it to choose off instead of on.
   */
  private static final String BOLD = ESC + DISABLED + ZERO_OR_ONE + "bC";
  private static final String UNDERLINE = ESC + DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_ONE + "uC";
  private static final String ITALIC = ESC + DISABLED + ZERO_OR_ONE + "iC";
  private static final String ALTERNATE_COLOR = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "rC";
  private static final String REVERSE_VIDEO = ESC + DISABLED + ZERO_OR_ONE + "rvC";
  private static final String SHADING = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "sC";
  private static final String SINGLE_HIGH_WIDE = ESC + "1C";
  private static final String DOUBLE_WIDE = ESC + "2C";
  private static final String DOUBLE_HIGH = ESC + "3C";
  private static final String DOUBLE_HIGH_WIDE = ESC + "4C";
  private static final String SCALE_HORIZONTALLY = ESC + ANY_DIGIT_CHARACTER + "hC";
  private static final String SCALE_VERTICALLY = ESC + ANY_DIGIT_CHARACTER + "vC";
  private static final String RGB_COLOR = ESC + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "fC";
  private static final String SUB_SCRIPT = ESC + DISABLED + ZERO_OR_ONE + "tbC";
  private static final String SUPER_SCRIPT = ESC + DISABLED + ZERO_OR_ONE + "tpC";
  private static final String CENTER = ESC + "cA";
  private static final String RIGHT_JUSTIFY = ESC + "rA";
  private static final String LEFT_JUSTIFY = ESC + "lA";
  private static final String STRIKE_THROUGH = ESC + DISABLED + ZERO_OR_ONE + ANY_DIGIT_CHARACTER + ZERO_OR_MORE + "stC";
  private static final String FONT_A = ESC + "aM";
  private static final String FONT_B = ESC + "bM";
  private static final String FONT_C = ESC + "cM";
  private static final String FONT_D = ESC + "dM";
  private static final String NORMAL = ESC + "N";
  /**
   * Alternation of every recognized command, each in its own group. Several of them, such as
   * FIRE_STAMP, FEED_UNITS, ITALIC or the barcode form, have no branch in getPrinterCommand, so
   * they are removed from the printed text but add no bytes.
   */
  private static final String PATTERN = "(" + PAPER_CUT +
                                        ")|(" + FEED_PAPER_CUT +
                                        ")|(" + FEED_PAPER_CUT_STAMP +
                                        ")|(" + FIRE_STAMP +
                                        ")|(" + PRINT_BITMAP +
                                        ")|(" + PRINT_TOP_LOGO +
                                        ")|(" + PRINT_BOTTOM_LOGO +
                                        ")|(" + FEED_LINES +
                                        ")|(" + FEED_UNITS +
                                        ")|(" + FEED_REVERSE +
                                        ")|(" + PASS_THROUGH_EMBEDDED_DATA +
                                        ")|(" + PRINT_IN_LINE_BARCODE +
                                        ")|(" + PRINT_IN_LINE_RULED_LINE +
                                        ")|(" + FONT_TYPEFACE_SELECTION +
                                        ")|(" + BOLD +
                                        ")|(" + UNDERLINE +
                                        ")|(" + ITALIC +
                                        ")|(" + ALTERNATE_COLOR +
                                        ")|(" + REVERSE_VIDEO +
                                        ")|(" + SHADING +
                                        ")|(" + SINGLE_HIGH_WIDE +
                                        ")|(" + DOUBLE_WIDE +
                                        ")|(" + DOUBLE_HIGH +
                                        ")|(" + DOUBLE_HIGH_WIDE +
                                        ")|(" + SCALE_HORIZONTALLY + 
                                        ")|(" + SCALE_VERTICALLY +
                                        ")|(" + RGB_COLOR +
                                        ")|(" + SUB_SCRIPT +
                                        ")|(" + SUPER_SCRIPT +
                                        ")|(" + CENTER +
                                        ")|(" + RIGHT_JUSTIFY +
                                        ")|(" + LEFT_JUSTIFY +
                                        ")|(" + STRIKE_THROUGH +
                                        ")|(" + FONT_A +
                                        ")|(" + FONT_B +
                                        ")|(" + FONT_C +
                                        ")|(" + FONT_D +
                                        ")|(" + NORMAL + ")";


  /**
   * fontWidth fills the high nibble and fontHeight the low nibble of the ESC/POS character-size
   * byte. Both carry over to later lines until a size command or ESC|N sets them again.
   */
  private byte fontWidth = 0;
  private byte fontHeight = 0;
  /**
   * Set at the start of each build call; getPrinterCommand appends to it, so it relies on build
   * having assigned it first.
   */
  private EscPosEmul escPosEmul;
  
  /**
   * Builds up text that contains escape sequence commands.
   * 
   * @param input string containing escape sequence characters.
   * @param codepage integer representing an encoding format.
   * @return an array of byte containing text and escape sequence commands.
   */
  public byte[] build(String input, int codepage) {
    Pattern pattern = Pattern.compile(PATTERN);
    // The lookahead splits before each escape prefix without consuming it. Every piece after the
    // first therefore starts with ESC|, and the first piece holds any text before the first
    // command. For example "ESC|bCHi ESC|!bC" becomes "ESC|bCHi " and "ESC|!bC".
    String[] pieces = input.split("(?=" + ESC + ")");
    escPosEmul = EscPosEmul.getInstance();
    escPosEmul.BufferClear();
    
    for (String piece : pieces) {
      if (!piece.isEmpty()) {
        Matcher matcher = pattern.matcher(piece);
        int start = 0;
        int end = 0;
        
        // Because each piece contains the escape prefix only at its start, a match can occur only
        // at index 0. If the prefix matches no command, end stays 0 and the whole piece, prefix
        // included, is printed as text.
        while (matcher.find()) {
          start = matcher.start();
          end = matcher.end();
          String escCommand = piece.substring(start, end);
          getPrinterCommand(escCommand);
        }
        // Text after the command; for "ESC|bCHi" this is "Hi".
        String printString = piece.substring(end, piece.length());
        
        if (!printString.isEmpty()) {
          // The size byte is sent before every text run because the scale commands only change the
          // fields. For example, ESC|3hC followed by ESC|2vC leaves 0x20 and 0x01, so the next
          // text gets 0x21.
          escPosEmul.AddGSExMark_Size((byte) (fontWidth | fontHeight));
          escPosEmul.AddESCt_Codepage(codepage);
          byte[] encodedText = BXLCharacterset.GetEncodingText(printString, printString.length(), codepage, (byte) 0x3F);
          
          // A null or empty encoding result adds nothing for this piece.
          if (encodedText != null && encodedText.length > 0) {
            escPosEmul.PushBack(encodedText, encodedText.length);
          }
        }
      }
    }
    return escPosEmul.PopAll();
  }
  
  /**
   * Converts a string into escape sequence command.
   * 
   * @param command string containing escape sequence characters.
   * @return the number of bytes added for the escape sequence command.
   */
  private long getPrinterCommand(String command) {
    // len stays 0 for commands that only change fields or have no branch, and it is what the catch
    // path returns.
    long len = 0;
    
    try {
      // Pattern.matches requires the whole command to match, so ESC|50fP fails here because 'f'
      // follows the digits, and it reaches the FEED_PAPER_CUT branch instead.
      if (Pattern.matches(PAPER_CUT, command)) {
        int percent = 0;
        // Index of the first 'P'; -1 leaves the buffer untouched and returns 0.
        int lastPosition = (int) BXLHelper.Find(command, 0, "P");
        
        if (lastPosition == -1) {
          return 0;
        }
        // Index 2 skips the two-character prefix. For example, ESC|100P yields "100", which
        // selects the full cut (0), and every other number selects the partial cut (1).
        percent = BXLHelper.ToInt(command.substring(2, lastPosition));
        
        if (percent == POSPrinterConst.PTR_CP_FULLCUT) {
          len = escPosEmul.AddBSV_Cutting((byte) 0);
          return len;
        }
        len = escPosEmul.AddBSV_Cutting((byte) 1);
        return len;
      }
      if (Pattern.matches(FEED_PAPER_CUT, command)) {
        int percent = 0;
        // Find returns the index of 'f', so ESC|50fP yields "50" and takes the partial cut 'B'.
        // Only exactly 100 takes the full cut 'A'.
        int lastPosition = (int) BXLHelper.Find(command, 0, "fP");
        
        if (lastPosition == -1) {
          return 0;
        }
        percent = BXLHelper.ToInt(command.substring(2, lastPosition));
        
        if (percent == POSPrinterConst.PTR_CP_FULLCUT) {
          len = escPosEmul.AddBSV_FeedCutting((byte) 'A', (byte) 0x00);
          return len;
        }
        len = escPosEmul.AddBSV_FeedCutting((byte) 'B', (byte) 0x00);
        return len;
      }
      // Only the one character after the prefix is read, so ESC|2B passes 2 and ESC|12B passes 1.
      if (Pattern.matches(PRINT_BITMAP, command)) {
        int code = 0;
        code = BXLHelper.ToInt(command.substring(2, 3));
        len = escPosEmul.AddGSBRL_PrintNVImage(code);
        return len;
      } else if (Pattern.matches(FEED_LINES, command)) {
        // digits sit between the escape prefix and the trailing "lF"
        int number = BXLHelper.ToInt(command.substring(2, command.length() - 2));
        
        // ESC|3lF calls AddLF three times; len keeps the result of the last call.
        for (int i = 0; i < number; i++) {
          len = escPosEmul.AddLF();
        }
        return len;
      } else if (Pattern.matches(BOLD, command)) {
        // A '!' right after the prefix turns emphasis off; ESC|bC turns it on.
        if (command.charAt(2) == '!') {
          len = escPosEmul.AddESCE_Emphasized((byte) 0x00);
          return len;
        }
        len = escPosEmul.AddESCE_Emphasized((byte) 0x01);
        return len;
      } else if (Pattern.matches(UNDERLINE, command)) {
        // The optional digit is not read: ESC|uC and ESC|1uC both pass thickness 0x02, and only
        // ESC|!uC passes 0.
        if (command.charAt(2) == '!') {
          len = escPosEmul.AddESCDash_UnderLinethick((byte) 0x00);
          return len;
        }
        len = escPosEmul.AddESCDash_UnderLinethick((byte) 0x02);
        return len;
      } else if (Pattern.matches(REVERSE_VIDEO, command)) {
        if (command.charAt(2) == '!') {
          len = escPosEmul.AddGSB_Reverse((byte) 0x00);
          return len;
        }
        len = escPosEmul.AddGSB_Reverse((byte) 0x01);
        return len;
      } else if (Pattern.matches(SINGLE_HIGH_WIDE, command)) {
        // Unlike the scale commands, the fixed-size commands both store the nibbles and emit the
        // size byte at once, with the byte equal to fontWidth | fontHeight.
        fontWidth = 0x00;
        fontHeight = 0x00;
        len = escPosEmul.AddGSExMark_Size((byte) 0x00);
        return len;
      } else if (Pattern.matches(DOUBLE_WIDE, command)) {
        fontWidth = 0x10;
        fontHeight = 0x00;
        len = escPosEmul.AddGSExMark_Size((byte) 0x10);
        return len;
      } else if (Pattern.matches(DOUBLE_HIGH, command)) {
        fontWidth = 0x00;
        fontHeight = 0x01;
        len = escPosEmul.AddGSExMark_Size((byte) 0x01);
        return len;
      } else if (Pattern.matches(DOUBLE_HIGH_WIDE, command)) {
        fontWidth = 0x10;
        fontHeight = 0x01;
        len = escPosEmul.AddGSExMark_Size((byte) 0x11);
        return len;
      } else if (Pattern.matches(SCALE_HORIZONTALLY, command)) {
        // The field is reset first so that digits 0, 1 and 9 give normal width. Digits 2 to 8 put
        // (digit - 1) in the high nibble, so ESC|3hC stores 0x20. Nothing is emitted here; build
        // applies the value with the next text.
        fontWidth = 0x00;
        
        switch (command.charAt(2)) {
          case '2':
            fontWidth = 0x10;
            break;
          case '3':
            fontWidth = 0x20;
            break;
          case '4':
            fontWidth = 0x30;
            break;
          case '5':
            fontWidth = 0x40;
            break;
          case '6':
            fontWidth = 0x50;
            break;
          case '7':
            fontWidth = 0x60;
            break;
          case '8':
            fontWidth = 0x70;
            break;
        }
        return len;
      } else if (Pattern.matches(SCALE_VERTICALLY, command)) {
        // Same mapping in the low nibble: ESC|4vC stores 0x03, while 0, 1 and 9 leave 0.
        fontHeight = 0x00;
        
        switch (command.charAt(2)) {
          case '2':
            fontHeight = 0x01;
            break;
          case '3':
            fontHeight = 0x02;
            break;
          case '4':
            fontHeight = 0x03;
            break;
          case '5':
            fontHeight = 0x04;
            break;
          case '6':
            fontHeight = 0x05;
            break;
          case '7':
            fontHeight = 0x06;
            break;
          case '8':
            fontHeight = 0x07;
            break;
        }
        return len;
      } else if (Pattern.matches(CENTER, command)) {
        // Alignment values: 0 left, 1 center, 2 right.
        len = escPosEmul.AddESCa_Alignment((byte) 0x01);
        return len;
      } else if (Pattern.matches(RIGHT_JUSTIFY, command)) {
        len = escPosEmul.AddESCa_Alignment((byte) 0x02);
        return len;
      } else if (Pattern.matches(LEFT_JUSTIFY, command)) {
        len = escPosEmul.AddESCa_Alignment((byte) 0x00);
        return len;
      } else if (Pattern.matches(STRIKE_THROUGH, command)) {
        // A '!' turns it off; the digits after the optional '!' are not read.
        if (command.charAt(2) == '!') {
          len = escPosEmul.AddESCG_DoubleStrike((byte) 0x00);
          return len;
        }
        len = escPosEmul.AddESCG_DoubleStrike((byte) 0x01);
        return len;
      } else if (Pattern.matches(NORMAL, command)) {
        // ESC|N clears the size fields without emitting a size byte. It then turns off emphasis,
        // underline, reverse and double strike, and resets alignment and the font to 0. len is the
        // sum of all six appends.
        fontWidth = 0x00;
        fontHeight = 0x00;
        len = escPosEmul.AddESCE_Emphasized((byte) 0x00);
        len += escPosEmul.AddESCDash_UnderLinethick((byte) 0x00);
        len += escPosEmul.AddGSB_Reverse((byte) 0x00);
        len += escPosEmul.AddESCa_Alignment((byte) 0x00);
        len += escPosEmul.AddESCG_DoubleStrike((byte) 0x00);
        len += escPosEmul.AddESCM_FontSelect((byte) 0x00);
        return len;
      } else if (Pattern.matches(FONT_A, command)) {
        // Font letters a to d map to selector values 0 to 3.
        len = escPosEmul.AddESCM_FontSelect((byte) 0x00);
        return len;
      } else if (Pattern.matches(FONT_B, command)) {
        len = escPosEmul.AddESCM_FontSelect((byte) 0x01);
        return len;
      } else if (Pattern.matches(FONT_C, command)) {
        len = escPosEmul.AddESCM_FontSelect((byte) 0x02);
        return len;
      } else if (Pattern.matches(FONT_D, command)) {
        len = escPosEmul.AddESCM_FontSelect((byte) 0x03);
        return len;
      }
      // Reached by matched commands that have no branch here, such as ESC|iC.
      return len;
    } catch (Exception e) {
      // Any exception thrown while handling the command is logged and not rethrown, so build
      // carries on with the remaining pieces.
      LogService.LogE(2, TAG, "No matches : " + e.toString());
    }
    return len;
  }
}
