/*
 * Worker whose each run calls WorkJobService.startJob with the application context and reports
 * success.
 */
package xin.yue.ailslet.service.workmanager;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class KeepLiveWork extends Worker {

    public KeepLiveWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * 重写 doWork() 方法写事件
     * 判断任务状态 ListenableWorker.Result.failure()意味着失败
     * ListenableWorker.Result.success()意味着结束，可执行后续任务
     */
    @Override
    public ListenableWorker.Result doWork() {
        //重启任务

        WorkJobService.startJob(getApplicationContext());
        // Success ends this run; the worker itself enqueues nothing further.
        return ListenableWorker.Result.success();
    }
}
