/*
 * Delivers queued JPOS events to the callbacks of the service that is their source, on a
 * background thread. Each event is routed first by source type (cash drawer, MSR, POS printer,
 * smart card reader) and then by event class. Pairings not listed are taken off the queue and
 * dropped. Printer error and status events also drive cover, paper and offline flags, and
 * PrintRunnable reads them through isBusy to hold back writes. The loop polls every 50 ms while
 * the queue is empty and ends on interrupt.
 */
package com.fenvilia.services.runnable;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.services.CommonProperties;
import com.fenvilia.services.cashdrawer.CashDrawerBaseService;
import com.fenvilia.services.msr.MSRBaseService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;
import com.fenvilia.services.smartcardrw.SmartCardRWBaseService;

import java.util.concurrent.BlockingQueue;

import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * The runnable dispatching events in the event queue.
 */
public class EventRunnable implements Runnable {

  private static final String TAG = EventRunnable.class.getSimpleName();

  private final BlockingQueue<JposEvent> eventQueue;
  /**
   * These three flags are written only inside run and keep their value until an event that clears
   * them arrives.
   */
  private boolean busyCover = false;
  private boolean busyPaper = false;
  private boolean busyOffline = false;
  /**
   * Volatile so that threads calling isBusy see the value most recently written by run.
   */
  private volatile boolean busyStatus = false;
  
  /**
   * Constructor.
   *
   * @param eventQueue Queue to store the event.
   */
  public EventRunnable(BlockingQueue<JposEvent> eventQueue) {
    this.eventQueue = eventQueue;
  }

  /**
   * Return the busy status.
   *
   * @return true = busy, false = non busy
   */
  public boolean isBusy() {
    // True while any of the cover, paper or offline flags is set.
    return busyStatus;
  }

  @Override
  public void run() {
    try {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      while (!Thread.currentThread().isInterrupted() && eventQueue != null) {
        // The queue is polled with an isEmpty check instead of a blocking take, so the loop wakes
        // at least every 50 ms to recheck the interrupt flag.
        if (!eventQueue.isEmpty()) {
          JposEvent e = eventQueue.take();
          if (e.getSource() instanceof CashDrawerBaseService) {
            //CashDrawer
            if (e instanceof StatusUpdateEvent) {
              LogService.LogD(2, TAG, "CashDrawer StatusUpdateEvent: "
                  + Integer.toString(((StatusUpdateEvent) e).getStatus()));
              ((CashDrawerBaseService) e.getSource()).getEventCallbacks().fireStatusUpdateEvent(
                  (StatusUpdateEvent) e);
            }
          } else if (e.getSource() instanceof MSRBaseService) {
            //MSR
            if (e instanceof DataEvent) {
              LogService.LogD(2, TAG, "MSR DataEvent: "
                  + ((DataEvent) e).getStatus());
              ((MSRBaseService) e.getSource()).getEventCallbacks().fireDataEvent((DataEvent) e);
              // Disable the device when AutoDisable is true
              CommonProperties properties = ((MSRBaseService) e.getSource()).getProperties();
              // The device is disabled only after fireDataEvent has returned.
              if (properties.isAutoDisable()) {
                properties.setDeviceEnabled(false);
              }
            } else if (e instanceof StatusUpdateEvent) {
              LogService.LogD(2, TAG, "MSR StatusUpdateEvent: "
                  + Integer.toString(((StatusUpdateEvent) e).getStatus()));
              ((MSRBaseService) e.getSource()).getEventCallbacks().fireStatusUpdateEvent(
                  (StatusUpdateEvent) e);
            }
          } else if (e.getSource() instanceof POSPrinterBaseService) {
            //POSPrinter
            if (e instanceof ErrorEvent) {
              LogService.LogD(2, TAG, "POSPrinter ErrorEvent: "
                  + ((ErrorEvent) e).getErrorCode() + ", errorCodeExtended: "
                  + ((ErrorEvent) e).getErrorCodeExtended() + ", errorLocus: "
                  + ((ErrorEvent) e).getErrorLocus() + ", errorResponse: "
                  + ((ErrorEvent) e).getErrorResponse());
              ((POSPrinterBaseService) e.getSource()).getEventCallbacks().fireErrorEvent(
                  (ErrorEvent) e);

              // Extended codes set and clear flags in pairs: 217 sets busyOffline and 54 clears
              // it, JPOS_EPTR_COVER_OPEN sets busyCover and 12 clears it, and JPOS_EPTR_REC_EMPTY
              // sets busyPaper and 26 clears it. Any other code leaves the flags unchanged.
              if(((ErrorEvent) e).getErrorCodeExtended() == 217){
              	busyOffline = true;
              }
              else if(((ErrorEvent) e).getErrorCodeExtended() == 54){
              	busyOffline = false;
              }
              
              if(((ErrorEvent) e).getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_COVER_OPEN){
              	busyCover = true;
              }
              else if(((ErrorEvent) e).getErrorCodeExtended() == 12){
              	busyCover = false;
              }
              
              if(((ErrorEvent) e).getErrorCodeExtended() == POSPrinterConst.JPOS_EPTR_REC_EMPTY){
              	busyPaper = true;
              }
              else if(((ErrorEvent) e).getErrorCodeExtended() == 26){
              	busyPaper = false;
              }
              // Recomputed after every printer error. If the cover closes while paper is still
              // empty, the service stays busy.
              busyStatus = busyCover || busyPaper || busyOffline;
              
            } else if (e instanceof OutputCompleteEvent) {
              LogService.LogD(2, TAG,
                  "POSPrinter OutputCompleteEvent: "
                      + ((OutputCompleteEvent) e).getOutputID());
              ((POSPrinterBaseService) e.getSource()).getEventCallbacks().fireOutputCompleteEvent(
                  (OutputCompleteEvent) e);
            } else if (e instanceof StatusUpdateEvent) {
              LogService.LogD(2, TAG, "POSPrinter StatusUpdateEvent: "
                  + Integer.toString(((StatusUpdateEvent) e).getStatus()));
              ((POSPrinterBaseService) e.getSource()).getEventCallbacks().fireStatusUpdateEvent(
                  (StatusUpdateEvent) e);
              
              // Status values follow the same pattern: 53 sets and 54 clears offline, COVER_OPEN
              // and COVER_OK set and clear cover, and REC_EMPTY and REC_PAPEROK set and clear
              // paper.
              if(((StatusUpdateEvent) e).getStatus()==53){
              	busyOffline = true;
              }
              else if(((StatusUpdateEvent) e).getStatus()==54){
              	busyOffline = false;
              }
              
              if(((StatusUpdateEvent) e).getStatus()==POSPrinterConst.PTR_SUE_COVER_OPEN){
              	busyCover = true;
              }
              else if(((StatusUpdateEvent) e).getStatus()==POSPrinterConst.PTR_SUE_COVER_OK){
              	busyCover = false;
              }
              
              if(((StatusUpdateEvent) e).getStatus()==POSPrinterConst.PTR_SUE_REC_EMPTY){
              	busyPaper = true;
              }
              else if(((StatusUpdateEvent) e).getStatus()==POSPrinterConst.PTR_SUE_REC_PAPEROK){
              	busyPaper = false;
              }
              // Same recomputation as for error events.
              busyStatus = busyCover || busyPaper || busyOffline;
              
            } else if (e instanceof DirectIOEvent) {
              LogService.LogD(2, TAG, "POSPrinter DirectIOEvent: "
                  + Integer.toString(((DirectIOEvent) e).getEventNumber()));
              ((POSPrinterBaseService) e.getSource()).getEventCallbacks().fireDirectIOEvent(
                  (DirectIOEvent) e);
            }
          } else if (e.getSource() instanceof SmartCardRWBaseService) {
            //SmartCardRW
            if (e instanceof DataEvent) {
          	
          	  LogService.LogD(2, TAG, "SmartCard DataEvent: "
                      + ((DataEvent) e).getStatus());
          	((SmartCardRWBaseService) e.getSource()).getEventCallbacks().fireDataEvent((DataEvent) e);
            	 
            } else if (e instanceof StatusUpdateEvent) {
          	  LogService.LogD(2, TAG, "SmartCard StatusUpdateEvent: "
                        + Integer.toString(((StatusUpdateEvent) e).getStatus()));
              ((SmartCardRWBaseService) e.getSource()).getEventCallbacks().fireStatusUpdateEvent((StatusUpdateEvent) e);
            }
          }
        } else {
          Thread.sleep(50);
        }
      }
    } catch (InterruptedException e) {
      // An interrupt during take or sleep ends run here and stops event delivery.
      LogService.LogE(2, TAG, "EventRunnable : " + e.toString());
    }
  }
}
