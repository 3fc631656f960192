package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

/**
 * Sends SMS messages asynchronously and displays results.
 *
 */
public final class SmsSenderThread extends Thread {

  /**
	 * A private, empty constructor.
	 */
	@SuppressWarnings("unused")
	private SmsSenderThread() {
	}
	
	/** Execution flag. */
	private boolean running = true;
	
	/** MIDlet. */
	private VallaliaMidlet midlet;
  
  /**
   * While displayRetries is positive, run() pushes this displayable to the front.
   */
  Displayable displayable;
  
  /** Display retry count. */
  int displayRetries = 0;
  
  /** Overall SMS state. */
  public boolean smsPending = false;
  
  public boolean commandPending = false;
  
  /** SMS sending state. */
  int smsStage = 0;
  
  public Command pendingCommand = null;
  
  /** Signalling object. */
  private Object lock = new Object();
  
  /** Phone number. */
  public String phoneNumber = null;
  
  /** Text to send. */
  public String messageText;
  
  /** Delayed message. */
  private Object delayedMessage = null;
  
  /** Time after which the delayed message is sent. */
  private long deadline = -1;
  
  /** Whether a delayed message is scheduled. */
  private boolean hasDelayedMessage = false;

  /** Service client. */
  public ServiceClient serviceClient = null;
  
  /**
   * Constructs an SMS sender.
   * @param sMIDlet The origin midlet.
   */
  public SmsSenderThread(final VallaliaMidlet sMIDlet) {
    midlet = sMIDlet;
    // The "service" property seeds both the URL and the address header, but setServiceUrl later
    // changes only the URL.
    serviceClient = new ServiceClient(midlet);

    serviceClient.version = midlet.getAppProperty("MIDlet-Version");

    final String serviceUrl = midlet.getAppProperty("service");
    serviceClient.serviceUrl = serviceUrl;
    serviceClient.serviceAddress = serviceUrl;
  }
  
  /**
   * Resets the sender state.
   */
  public final void reset() {
    // Clearing delayedMessage cancels a scheduled message, since it is only sent when non-null.
    // Pending commands are kept.
    phoneNumber = null;
    messageText = null;
    smsPending = false;
    smsStage = 0;
    delayedMessage = null;
  }
  
  public final void run() {
    // Each pass handles display retries, SMS, a command and the delayed message in that order,
    // then waits up to 10 s. Flags set by other threads take effect on the next pass, sooner if
    // wakeUp is called.
    while (isRunning()) {
      
      /** Bring the displayable to front. */
      if (displayRetries > 0) {
        try {
          // Each try sets the displayable and waits 200 ms. It stops once the displayable is
          // current, the count runs out, or the thread is interrupted.
          while (0 < displayRetries) {
            if ((null == midlet) || (null == displayable)) {
              displayRetries = 0;
              break;
            }
            
            displayRetries--;
            final Display display = Display.getDisplay(midlet);
            if (displayable.equals(display.getCurrent())) {
              displayRetries = 0;
              break;
            } else {
              display.setCurrent(displayable);
            }
            
            // Wait for a next change. Too fast intervals make some devices
            // report mixed changes.
            try {
              Thread.sleep(200);
            } catch (InterruptedException e) {
              displayRetries = 0;
              break;
            }
          }
        } catch (Exception e) {
          // No action for now.
          displayRetries = 0;
        }
      }
      
      /** SMS. */
      if (smsPending) {
        // Cleared before sending, so a request is attempted once even if it fails.
        smsPending = false;
       
        String port = "1234";
        SmsSender sender = null;
        
        String errorMessage = "";
        
        try {
          // Send SMS.
          sender = SmsSender.create(lock);
          
          final StringBuffer msgUrl = new StringBuffer();
          msgUrl.append("sms://");
          msgUrl.append(phoneNumber);
          msgUrl.append(":");
          msgUrl.append(port);

          sender.setAddress(msgUrl.toString());
          
          sender.setPayloadText(messageText);

          sender.send();
          
          midlet.updateConnectingStatus();
          
          // Stage 5 and the delayed message are set only after send() returns without error.
          smsStage = 5;
          sender.close();
          scheduleDelayed();
        } catch (ParseFailure e) {
          if (null != e.detail) {
            sender.close();
            midlet.showMessage(e.detail);
          } else {
            sender.close();
            midlet.showMessage(errorMessage);
          }
        }
      }
      
      /** Non-Expensive command. */
      if (commandPending) {
        commandPending = false;
        
        if (null != pendingCommand) {
          midlet.commandAction(pendingCommand, (Item) null);
        }

        pendingCommand = null;
      }
      
      /** Delayed message. */
      if ((null != delayedMessage) && (hasDelayedMessage)) {
        // Checked once per pass. When scheduleDelayed runs from this thread, its notify finds no
        // waiter, so the message usually goes out after the next 10 s wait.
        boolean waiting = (deadline >= System.currentTimeMillis());
        
        if (!waiting) {
          // A pending object that is not a Message2 stays pending and is rechecked every pass.
          if (delayedMessage instanceof Message2) {
            midlet.send(delayedMessage);
            delayedMessage = null;
            hasDelayedMessage = false;
          }
        }
      }
      
      try {
        synchronized (lock) {
          lock.wait(10000); // Wait until signalled or timed out
        }
      } catch (InterruptedException e) {
        // Ignored; the loop continues.
      }
    }
  }

  private synchronized boolean isRunning() {
    return running;
  }

  /**
   * notify must be called while holding the monitor, and it wakes at most one waiter.
   */
  public final void wakeUp() {
    synchronized (lock) {
      try {
        lock.notify();
      } catch (RuntimeException e) {
        // Ignored.
      } 
    }
  }
  
  void scheduleDelayed() {
    // The message becomes due 5000 ms after scheduling.
    delayedMessage = MessageFactory.getInstance().getVerificationPollMessage();
    deadline = System.currentTimeMillis() + 5000;
    hasDelayedMessage = true;
    wakeUp();
  }

  
  /**
   * Sets up the service address.
   *
   * @param newServiceUrl Service URL.
   */
  public final void setServiceUrl(final String newServiceUrl) {
    serviceClient.serviceUrl = newServiceUrl;
  }
}
