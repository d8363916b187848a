/*
 * Shows one encrypted vault photo full screen, picked by an index into ImageVaultFragment's static
 * list and loaded through the shared ImageLoader. Unlock restores the photo to the gallery on a
 * background thread behind a progress dialog, and delete asks for confirmation first; on success,
 * each clears both loader caches and starts MainActivity with "openVault" set. Touch on the base
 * layout drags it vertically, and a long enough drag runs a 300 ms slide-out animation that
 * finishes the activity. The closing flag stops drag handling once a slide-out has started.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import tr.com.pelvedor.mobilesecurity.applocker.ui.fragments.ImageVaultFragment;
import tr.com.pelvedor.mobilesecurity.applocker.model.VaultFile;
import tr.com.pelvedor.mobilesecurity.applocker.settings.EncryptedImageLoader;
import tr.com.pelvedor.mobilesecurity.applocker.settings.FileNames;
import tr.com.pelvedor.mobilesecurity.applocker.settings.GcmFileVault;

public class FullImageActivity extends AppCompatActivity implements View.OnTouchListener {

    private RelativeLayout baseLayout;
    private ProgressDialog progressDialog;
    /**
     * Layout height captured on ACTION_DOWN. It is the threshold base for both slide-outs and the
     * height restored when a downward drag is released.
     */
    private int baseHeight;
    /**
     * Raw screen Y of the previous touch event, so each move applies only the change since the
     * last event.
     */
    private int lastTouchY = 0;
    /**
     * Layout Y at touch down, compared with the current Y to measure how far the gesture has
     * dragged it.
     */
    private int startLayoutY = 0;
    /**
     * Set by both slide-out methods and never cleared, since the activity finishes when the
     * animation ends.
     */
    private boolean closing = false;
    /**
     * Direction flags for the current gesture, so ACTION_UP knows which changes to undo.
     */
    private boolean draggingUp = false;
    private boolean draggingDown = false;
    /**
     * Holds the vault file's name, not its path. It is the key given to restoreToGallery and
     * removeVaultFile, and it stays empty if no extras arrived.
     */
    String imagePath = "";
    ImageView imageView;
    /**
     * A Thread object can be started only once, so each unlock click runs this restore on a new
     * one.
     */
    private Thread unlockThread;
    /**
     * The progress dialog is dismissed whether or not the restore succeeded. On failure nothing
     * else happens and the activity stays open.
     */
    private final Runnable unlockTask = new Runnable() {
        @Override
        public void run() {
            if (GcmFileVault.getInstance().restoreToGallery(imagePath)) {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                Intent i = new Intent(FullImageActivity.this, MainActivity.class);
                i.putExtra("openVault", true);
                startActivity(i);
            }
            progressDialog.dismiss();
        }
    };

    /**
     * The animation runs from startY to the screen height plus the layout height, so the layout
     * ends fully below the display. For example, a 1920 px screen and a 1600 px layout give an end
     * Y of 3520. Only the end callback acts.
     */
    public void slideOutBottom(final int startY) {
        closing = true;
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        int endY = p.y;
        ObjectAnimator animation = ObjectAnimator.ofFloat(baseLayout, "y", startY, endY + baseLayout.getHeight());
        animation.setDuration(300);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    /**
     * Ends at minus the layout height, so the layout's bottom edge reaches the top of the screen
     * before finish() runs.
     */
    public void slideOutTop(final int startY) {
        closing = true;
        ObjectAnimator animation = ObjectAnimator.ofFloat(baseLayout, "y", startY, -baseLayout.getHeight());
        animation.setDuration(300);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_image);

        baseLayout = findViewById(R.id.activity_full_image_base_layout);
        if (baseLayout != null) {
            baseLayout.setOnTouchListener(this);
        }

        imageView = findViewById(R.id.activity_full_image_imageview);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int position = extras.getInt("imagePosition", 0);
            // The position defaults to 0 and indexes the fragment's static list. Reopened after the
            // process was ended, the list is empty and there is no photo to show.
            if (position >= ImageVaultFragment.vaultFiles.size()) {
                finish();
                return;
            }
            final VaultFile vaultFile = ImageVaultFragment.vaultFiles.get(position);
            // With an empty path the activity stays open with no image, and imagePath stays empty.
            if (FileNames.isNullOrEmpty(vaultFile.getPath())) {
                return;
            }
            imagePath = vaultFile.getName();
            if (imageView != null) {
                try {
                    String fileAddr = EncryptedImageLoader.ENCRYPTED_URL_PREFIX + vaultFile.getPath();
                    // Load failures are only logged, leaving the image view blank.
                    ImageLoader.getInstance().displayImage(fileAddr, imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Button unlockButton = findViewById(R.id.activity_full_image_unlock_button);
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every click and replaces the field, which both
                    // unlockTask and onDestroy dismiss.
                    progressDialog = new ProgressDialog(FullImageActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    progressDialog.setMessage(getString(R.string.decrypting_file));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMax(1);
                    progressDialog.setProgress(1);
                    progressDialog.show();

                    unlockThread = new Thread(unlockTask);
                    unlockThread.start();
                }
            });
        }

        Button deleteButton = findViewById(R.id.activity_full_image_delete_button);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(FullImageActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.deletion_confirmation)
                            .setIcon(R.drawable.ic_warning)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Unlike unlock, removal runs on the main thread. On a false
                                    // result the confirmation dialog just closes.
                                    if (GcmFileVault.getInstance().removeVaultFile(imagePath)) {
                                        ImageLoader.getInstance().clearMemoryCache();
                                        ImageLoader.getInstance().clearDiskCache();
                                        Intent intent = new Intent(FullImageActivity.this, MainActivity.class);
                                        intent.putExtra("openVault", true);
                                        startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed mid-restore, so its
        // window is not leaked.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // Dragging the image far enough up or down slides it out and closes the activity
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the layout itself moves, and coordinates
        // relative to it would shift with every step.
        final int Y = (int) event.getRawY();

        // Masking drops the pointer-index bits so multi-touch variants match the plain action
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Releasing after an upward drag resets only the position, not the height.
                if (draggingUp) {
                    baseLayout.setY(0);
                    draggingUp = false;
                }
                if (draggingDown) {
                    baseLayout.setY(0);
                    // After a downward drag the layout has been shrunk, so its height from touch
                    // down is put back along with its position.
                    baseLayout.getLayoutParams().height = baseHeight;
                    baseLayout.requestLayout();
                    baseLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    draggingDown = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                baseHeight = baseLayout.getHeight();
                lastTouchY = Y;
                startLayoutY = (int) baseLayout.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (closing) {
                    return true;
                } else {
                    int layoutY = (int) baseLayout.getY();
                    // The finger moved up, so Y - lastTouchY is negative.
                    if (lastTouchY > Y) {
                        if (!draggingUp) {
                            draggingUp = true;
                        }
                        if (baseLayout.getHeight() < baseHeight) {
                            // Subtracting a negative delta grows a layout that an earlier downward
                            // move shrank. For example, at height 1500 a 20 px upward step gives
                            // 1520, growing until baseHeight is reached again.
                            baseLayout.getLayoutParams().height = baseLayout.getHeight() - (Y - lastTouchY);
                            baseLayout.requestLayout();
                            baseLayout.setBackgroundColor(getResources().
                                    getColor(android.R.color.transparent));
                        } else {
                            // Once at full height, an upward drag of more than a quarter of the
                            // height closes the view. For example, with baseHeight 1600, a layout
                            // more than 400 px above its starting Y slides out from where it is.
                            if (startLayoutY - layoutY > baseHeight / 4) {
                                slideOutTop(layoutY);
                                return true;
                            }
                        }
                        baseLayout.setY(baseLayout.getY() + (Y - lastTouchY));
                    } else {
                        if (!draggingDown) {
                            draggingDown = true;
                        }
                        // A downward drag of more than half the height closes the view. For
                        // example, with baseHeight 1600, that is over 800 px from the starting Y.
                        if (Math.abs(startLayoutY - layoutY) > baseHeight / 2) {
                            slideOutBottom(layoutY);
                            return true;
                        }
                        // Moving the layout down and shrinking its height by the same delta keeps
                        // its bottom edge in place. A 30 px step adds 30 to Y and takes 30 from
                        // the height.
                        baseLayout.setY(baseLayout.getY() + (Y - lastTouchY));
                        baseLayout.getLayoutParams().height = baseLayout.getHeight() - (Y - lastTouchY);
                        baseLayout.requestLayout();
                        baseLayout.setBackgroundColor(getResources().
                                getColor(android.R.color.transparent));
                    }
                    // Updated only while dragging, so the next move measures from this event.
                    lastTouchY = Y;
                }
                break;
            default:
                break;
        }

        // Consuming every event, including ACTION_DOWN, keeps the move and up events of the
        // gesture coming to this listener.
        return true;
    }
}
