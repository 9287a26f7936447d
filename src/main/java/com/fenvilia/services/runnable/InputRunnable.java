/*
 * Moves print jobs from inputQueue to printQueue in arrival order on a background thread. It polls
 * every 50 ms while inputQueue is empty and ends when interrupted.
 */
package com.fenvilia.services.runnable;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.services.PrintJob;

import java.util.concurrent.BlockingQueue;

public class InputRunnable implements Runnable {

    private static final String TAG = InputRunnable.class.getSimpleName();

  private final BlockingQueue<PrintJob> inputQueue;
  private final BlockingQueue<PrintJob> printQueue;

  public InputRunnable(BlockingQueue<PrintJob> inputQueue, BlockingQueue<PrintJob> printQueue) {
    this.inputQueue = inputQueue;
    this.printQueue=  printQueue;
  }

  @Override
  public void run() {
    try {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      while (!Thread.currentThread().isInterrupted() && inputQueue != null) {
        if (!inputQueue.isEmpty()) {
          PrintJob printJob = inputQueue.take();
          // put blocks while a bounded printQueue is full, which holds the next job in inputQueue.
          printQueue.put(printJob);
        } else {
          Thread.sleep(50);
        }
      }
    } catch (InterruptedException e) {
        LogService.LogE(2, TAG, "InputRunnable : " + e.toString());
    }
  }
}
