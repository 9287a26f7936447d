/*
 * Writes queued print jobs to the printer connection on a background thread. It builds the unlock
 * and output-complete byte sequences once, then loops. Jobs are sent only while transaction mode
 * is off, the printer is not in page mode and EventRunnable reports not busy. Each non-empty job
 * output is written as is. A countdown job calls service.countDown after its write. A job with a
 * positive output ID is followed by the output-complete sequence, and its ID is put on
 * outputIDQueue. Any exception ends the loop.
 */
package com.fenvilia.services.runnable;

import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.log.LogService;
import com.fenvilia.BXLConst;
import com.fenvilia.services.PrintJob;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.util.concurrent.BlockingQueue;

import jpos.POSPrinterConst;
import jpos.events.JposEvent;

/**
 * The runnable printing data to a device.
 */
public class PrintRunnable implements Runnable {

  private static final String TAG = PrintRunnable.class.getSimpleName();

  private final ConnectivityManager connectivityManager;
  private final POSPrinterBaseService service;
  private final BlockingQueue<PrintJob> printQueue;
  private final BlockingQueue<JposEvent> eventQueue;
  private final BlockingQueue<Integer> outputIDQueue;
  private final EventRunnable eventRunnable;

  /**
   * Constructor.
   *
   * @param service Service object.
   * @param printQueue Queue to store the data.
   * @param eventQueue Queue to store the event.
   * @param connectivityManager Low-level connectivity.
   */
  public PrintRunnable(POSPrinterBaseService service, BlockingQueue<PrintJob> printQueue,
      BlockingQueue<JposEvent> eventQueue, BlockingQueue<Integer> outputIDQueue,
      ConnectivityManager connectivityManager, EventRunnable eventRunnable) {
    this.eventRunnable = eventRunnable;
    this.service = service;
    this.printQueue = printQueue;
    this.eventQueue = eventQueue;
    this.outputIDQueue = outputIDQueue;
    this.connectivityManager = connectivityManager;
  }

  @Override
  public void run() {
    try {
      PrintJob printJob = null;
      byte[] buffer = null;
      byte[] printerUnlock = null;
      byte[] outputComplete = null;
      int outputID;
      int nQueueSize = 0;

      int i = 0;

      // Create Printer Unlock byte array
      EscPosEmul escPosEmul = EscPosEmul.getInstance();
      // Clears anything left in the shared emulator buffer before building the sequences.
      escPosEmul.BufferClear();
      escPosEmul.AddGSFiveAU_PrinterUnlock();
      printerUnlock = escPosEmul.PopAll();

      // For models matching this constant, a DLE is added so that it becomes part of
      // outputComplete.
      if (service.getPrinterModel().contains(BXLConst.SRP_S3000)) {
        escPosEmul.AddDLE();
      }
      // Create OutputComplete byte array
      escPosEmul.AddGSI_Information((byte) 'B');
      outputComplete = escPosEmul.PopAll();

      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      while (!Thread.currentThread().isInterrupted()) {
        // While any condition fails, jobs stay in printQueue untouched.
        if ((service.getTransactionControl() != POSPrinterConst.PTR_TP_TRANSACTION)
            && (!service.getPrinter().isPageMode()) && (!eventRunnable.isBusy())) {
          // The size is taken once, so jobs added during the batch wait for the next pass.
          nQueueSize = printQueue.size();

          if (nQueueSize == 0) {
            Thread.sleep(50);
          } else {
            if (BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX) {
              // The unlock sequence is written once per batch, and only for this custom service
              // setting.
              connectivityManager.write(printerUnlock);
            }
            // Busy is rechecked before each job. With 5 queued and the printer becoming busy after
            // the 2nd, the other 3 stay queued.
            for (i = 0; i < nQueueSize && !eventRunnable.isBusy(); i++) {
              printJob = printQueue.take();

              buffer = printJob.getOutput();
              if (buffer != null) {
                // Null or empty outputs are taken off the queue and discarded without any write,
                // countdown or output ID.
                if (buffer.length > 0) {
                  connectivityManager.write(buffer);

                  if (printJob.isCountDown()) {
                    service.countDown();
                  }

                  outputID = printJob.getOutputID();
                  LogService.LogI(2, TAG, "run() ->outputID : " + outputID);
                  // An ID of 0 or less sends no completion request.
                  if (outputID > 0) {
                    connectivityManager.write(outputComplete);
                    outputIDQueue.put(outputID);
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Logs the exception and stops the thread; queued jobs stay where they are.
      LogService.LogE(2, TAG, e.toString());
    }
  }
}
