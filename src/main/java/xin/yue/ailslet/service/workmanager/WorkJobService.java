/*
 * JobService whose only work is restarting MyService in the foreground; startJob queues it under
 * its own id to run as soon as possible, and the periodic job scheduled in ExtensionsKt uses this
 * service too.
 */
package xin.yue.ailslet.service.workmanager;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import xin.yue.ailslet.service.ExtensionsKt;

/**
 * Job that starts MyService again; startJob schedules it to run at once.
 */
public class WorkJobService extends JobService {
    private static final int JOB_ID = 1001;

    public static void startJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, WorkJobService.class))
                .setOverrideDeadline(0)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ExtensionsKt.startForegroundService(this);
        // False: the work is done on return, so the job ends at once and onStopJob has nothing to
        // reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
