/*
 * Base for the app's activities. onCreate sets host, builds the binding, sets its root as the
 * content view and then calls initView, so subclasses can use findViewById there. It also offers
 * an intent helper with optional extras and a permission request through EasyPermissions, whose
 * results are forwarded back to EasyPermissions.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import pub.devrel.easypermissions.EasyPermissions;
import viewbase.LayoutBinding;

/**
 * Inflates the screen through inflateBinding, shows its root and then calls initView. Permission
 * results go to EasyPermissions, which calls back the activity when it implements its callbacks.
 */
public abstract class BaseActivity extends FragmentActivity {
    public LayoutBinding binding;
    /**
     * The activity itself, set in onCreate, for code that needs a Context or an Activity.
     */
    public Activity host;

    public abstract LayoutBinding inflateBinding();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before inflateBinding and initView, so both can already use host.
        host = this;
        binding = inflateBinding();
        setContentView(binding.getRoot());
        // Runs after setContentView; otherwise findViewById in initView would return null.
        initView();
    }

    public void openActivity(Class<? extends Activity> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        // Null extras are allowed and simply mean no extras are added.
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /** Asks for perms; the result comes back under requestCode. type 1 is a plain request. */
    public void requestAppPermissions(int type, String[] perms, int requestCode) {
        // The text is the rationale EasyPermissions shows when it needs to explain the request.
        EasyPermissions.requestPermissions(this, "需要以下权限才能使用摄像头与相册", requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the receiver lets EasyPermissions call the activity back when it
        // implements EasyPermissions' callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
