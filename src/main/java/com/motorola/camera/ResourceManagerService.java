package com.motorola.camera;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Bound service that decides which of two processes gets priority. A client sends
 * MSG_REQUEST_PRIORITY with arg1 as the existing pid and arg2 as the new pid, and gets
 * MSG_PRIORITY_RESULT back with arg1 set to 1 if the new process wins and 0 if not.
 */
public class ResourceManagerService extends Service {

  private static final String TAG = ResourceManagerService.class.getSimpleName();

  private final static int MSG_REQUEST_PRIORITY = 1;
  private final static int MSG_PRIORITY_RESULT = 2;

  final Messenger mMessenger = new Messenger(new IncomingHandler());

  class IncomingHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      if (Util.DEBUG) {
        Log.d(TAG, "Service received message" + msg.what);
      }
      switch (msg.what) {
      case MSG_REQUEST_PRIORITY:
        boolean newHasPriority = isNewProcessHigherPriority(msg.arg1, msg.arg2);
        Message message = new Message();
        message.what = MSG_PRIORITY_RESULT;
        message.arg1 = newHasPriority ? 1 : 0;
        // The answer goes only to the messenger the sender put in replyTo.
        Messenger clientMessenger = msg.replyTo;
        try {
          clientMessenger.send(message);
        } catch (RemoteException e) {
          // the client is gone; nothing to reply to
        }
        break;
      default:
        super.handleMessage(msg);
      }
    }
  }

  /**
   * When binding to the service, we return an interface to our messenger for sending messages to
   * the service.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return mMessenger.getBinder();
  }

  /**
   * -1 marks a pid not yet found among running processes. If either pid is missing, the answer is
   * false. Lower importance numbers mean the process is more visible.
   */
  private boolean isNewProcessHigherPriority(int existingProcessPid, int newProcessPid) {
    boolean newProcessHigherPriority = false;
    int existingProcessImportance = -1;
    int newProcessImportance = -1;
    String existingProcessName = "";
    String newProcessname = "";
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    if (am != null) {
      for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
        // TODO:need this check? if the process is still alive comparison of
        // importance may be enough?
        if (p.pid == existingProcessPid) {
          existingProcessName = p.processName;
          existingProcessImportance = p.importance;
        }
        if (p.pid == newProcessPid) {
          newProcessname = p.processName;
          newProcessImportance = p.importance;
        }
        // we have information about both the processes, why go further?
        if (existingProcessImportance != -1 && newProcessImportance != -1) {
          break;
        }
      }
    }

    if (existingProcessImportance == -1) {
      Log.e(TAG, "existing pid information not found:" + existingProcessPid);
    }
    if (newProcessImportance == -1) {
      Log.e(TAG, "new pid information not found:" + newProcessPid);
    }
    if (existingProcessImportance == -1 || newProcessImportance == -1) {
      // Default priority setting for new process is false.
      return newProcessHigherPriority;
    }

    // The order of these checks matters. If both pids are camera processes, the new one wins,
    // because the new-process check runs first.
    if ("com.motorola.camera".equals(newProcessname)) {
      // Camera never becomes less visible to system-Process
      newProcessHigherPriority = true;
    } else if ("com.motorola.camera".equals(existingProcessName)) {
      // the existing camera never becomes less visible to system-Process
      newProcessHigherPriority = false;
    } else if ("com.android.systemui".equals(existingProcessName)) {
      // System UI is becoming less visible
      if (newProcessImportance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
        // Only the new process's importance is checked here. The new process wins at
        // IMPORTANCE_VISIBLE or anything more important, whatever System UI's own importance is.
        newProcessHigherPriority = true;
      } else {
        /*
         * System UI is running in bg and new process will take priority if it is any
         * visible state
         */
        newProcessHigherPriority = false;
      }
    } else if (newProcessImportance < existingProcessImportance) {
      /*
       * importance numbers are lower then you are having higher priority. The
       * new process has more visibility to user
       */
      newProcessHigherPriority = true;
    }
    // With equal importance the existing process keeps priority.
    return newProcessHigherPriority;
  }
}
