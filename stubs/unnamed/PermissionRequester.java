// Stand-in for the Rx permission library: asks for one runtime permission and emits whether it was granted.
package unnamed;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PermissionRequester {
    private final Activity activity;
    private final ActivityResultLauncher<String> launcher;
    private PublishSubject<Boolean> pending;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
        launcher = ((ComponentActivity) activity).registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            PublishSubject<Boolean> subject = pending;
            pending = null;
            if (subject != null) {
                subject.onNext(granted);
                subject.onComplete();
            }
        });
    }

    public Observable<Boolean> request(String permission) {
        if (StoragePermission.isGranted(activity, permission)) return Observable.just(true);
        // A request made while one is pending, even for another permission, shares that first
        // answer, whereas the library tracks each permission separately.
        if (pending == null) {
            pending = PublishSubject.create();
            launcher.launch(permission);
        }
        return pending;
    }
}
