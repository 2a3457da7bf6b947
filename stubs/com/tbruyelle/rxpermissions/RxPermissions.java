// Stand-in for RxPermissions 0.8.x (com.tbruyelle.rxpermissions), old getInstance(Context) API, on rxjava 1.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private static int sKey;
    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /** Emits once: true when every permission is granted; asks the activity for the missing ones first. */
    public Observable<Boolean> request(final String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        ActivityResultRegistryOwner owner = findOwner(mContext);
        // Without an activity result registry owner in the context chain, this stub gives false
        // for missing permissions without asking, while RxPermissions 0.8 asks through its own
        // helper activity.
        if (missing.isEmpty() || owner == null) {
            return Observable.just(missing.isEmpty());
        }
        final AsyncSubject<Boolean> subject = AsyncSubject.create();
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = owner.getActivityResultRegistry().register(
                "rxpermissions#" + (sKey++), new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    boolean all = true;
                    for (String p : missing) {
                        Boolean g = result.get(p);
                        all &= g != null && g;
                    }
                    holder[0].unregister();
                    subject.onNext(all);
                    subject.onCompleted();
                });
        holder[0] = launcher;
        // The system dialog opens here, when request is called, and not on subscription as in
        // RxPermissions.
        launcher.launch(missing.toArray(new String[0]));
        return subject;
    }

    private static ActivityResultRegistryOwner findOwner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof ActivityResultRegistryOwner) return (ActivityResultRegistryOwner) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
