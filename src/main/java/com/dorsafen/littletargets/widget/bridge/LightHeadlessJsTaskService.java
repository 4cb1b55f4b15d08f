/*
 * Base Android service that runs a headless JS task described by the intent it receives and stays
 * alive until its tasks finish. onStartCommand asks getTaskConfig for a config. After a 100 ms
 * delay on the main thread, startTask gets or builds the React context. invokeStartTask then waits
 * for a TimingModule listener on the task context, registers this service as a listener and starts
 * the task on the UI thread. Started ids are tracked so the finish callback can stop the service
 * once none remain, and onDestroy detaches the listener.
 */
package com.dorsafen.littletargets.widget.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.facebook.react.jstasks.HeadlessJsTaskEventListener;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class LightHeadlessJsTaskService extends Service implements HeadlessJsTaskEventListener {

  /**
   * Written on the UI thread when a task starts and read in finish callbacks; copy-on-write so
   * updates from either side do not disturb iteration.
   */
  private final Set<Integer> mActiveTasks = new CopyOnWriteArraySet<>();

  /**
   * {@inheritDoc}
   * <p>
   * 这将检查传入的 {@link Intent}以查看是否有 {@link HeadlessJsTaskConfig}。
   * 如果 {@link #getTaskConfig(Intent)} 返回 null，则不会创建新任务，并返回 {@link Service#START_NOT_STICKY}。
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig != null) {
      startTask(taskConfig);
      // Asks the system to redeliver this intent if the process is killed before the service
      // stops, so the task gets another start.
      return START_REDELIVER_INTENT;
    }
    // With a null config no task starts, and the system will not restart the service.
    return START_NOT_STICKY;
  }

  protected void startTask(final HeadlessJsTaskConfig taskConfig) {
    // The Handler binds to the calling thread's looper; onStartCommand runs on the main thread,
    // which the assertion inside the runnable relies on.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        // 如果当前没有 {@link ReactContext}，则先创建它，并在其初始化后再启动任务。
        UiThreadUtil.assertOnUiThread();
        final ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
          // Added before background creation so the initialization callback is not missed, and
          // removed after its single use so a rebuilt context does not rerun the task.
          reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
              invokeStartTask(context, taskConfig);
              reactInstanceManager.removeReactInstanceEventListener(this);
            }
          });
          reactInstanceManager.createReactContextInBackground();
        } else {
          invokeStartTask(reactContext, taskConfig);
        }
      }
    }, 100);
  }

  /**
   * 尝试考虑给定的 {@link HeadlessJsTaskConfig} 开始一个新的 HeadlessJS 任务。 它将在UI线程上执行
   */
  private synchronized void invokeStartTask(ReactContext reactContext, final HeadlessJsTaskConfig taskConfig) {
    final HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
    // At most 100 polls of 10 ms each: the log counts 99 down to 0, so the wait stays near one
    // second before the task starts regardless.
    int retryCount = 100;
    while (retryCount-- != 0) {
      try {
        // Reflection on the private listener set; any exception stops polling and the task starts
        // without waiting further.
        Field listenersField = headlessJsTaskContext.getClass().getDeclaredField("mHeadlessJsTaskEventListeners");
        listenersField.setAccessible(true);
        Set<HeadlessJsTaskEventListener> taskEventListeners = (Set<HeadlessJsTaskEventListener>) listenersField.get(headlessJsTaskContext);
        boolean initialized = false;
        for (HeadlessJsTaskEventListener listener : taskEventListeners) {
          if ("com.facebook.react.modules.core.TimingModule".equals(listener.getClass().getName())) {
            initialized = true;
            break;
          }
        }
        if (initialized) {
          break;
        }
        Log.d("Widget", "invokeStartTask " + retryCount);
        Thread.sleep(10);
      } catch (Exception e) {
        e.printStackTrace();
        break;
      }
    }
    // Must come before startTask so this service receives the task's finish event.
    headlessJsTaskContext.addTaskEventListener(this);
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int taskId = headlessJsTaskContext.startTask(taskConfig);
        LightHeadlessJsTaskService.this.mActiveTasks.add(taskId);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Checking hasInstance avoids creating a React instance while the service is being torn down.
    if (getReactNativeHost().hasInstance()) {
      ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
      ReactContext reactContext = instanceManager.getCurrentReactContext();
      if (reactContext != null) {
        HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
        headlessJsTaskContext.removeTaskEventListener(this);
      }
    }
  }

  @Override
  public void onHeadlessJsTaskStart(int taskId) {
  }

  @Override
  public void onHeadlessJsTaskFinish(int taskId) {
    // stopSelf runs only when one of this service's own tasks ends and no tracked task remains, so
    // overlapping starts and other tasks of the shared context keep the service alive.
    if (mActiveTasks.remove(taskId) && mActiveTasks.size() == 0) {
      stopSelf();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service works only through start requests.
    return null;
  }

  protected ReactNativeHost getReactNativeHost() {
    // Assumes the Application implements ReactApplication; otherwise the cast throws
    // ClassCastException.
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    // The default yields no config, so a subclass must override this for the service to run any
    // task.
    return null;
  }
}
