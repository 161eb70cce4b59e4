/*
 * Hosts one lesson screen: the activity reads a serialized lesson from the launching intent, wraps
 * it in an IContent, and gives the content a callback. Through that callback the content requests
 * location or camera, marks back navigation as safe, asks to go back, reports completion, and
 * creates, delays or removes reminders through the RemindersManager singleton. The activity
 * forwards its lifecycle, activity-result and permission-result events to the content, and every
 * forwarder checks for null because onCreate can stop before the content is set. The content
 * receives the callback before setupActivityView asks it for its view.
 */
package com.elvero.eagleridge.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.elvero.eagleridge.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.eagleridge.base.MobiLessonBaseActivity;
import com.elvero.eagleridge.base.common.DataObjects.Dataunit;
import com.elvero.eagleridge.base.common.IContent;
import com.elvero.eagleridge.base.common.IContentCallBack;
import com.elvero.eagleridge.base.common.IContentResult;
import com.elvero.eagleridge.base.common.IData;
import com.elvero.eagleridge.base.info.Info;
import com.elvero.eagleridge.base.info.InfoContent;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.networking.MobiLessonRequestManager;
import com.elvero.eagleridge.base.utils.DialogUtils;

import org.json.JSONObject;

public class ContentActivity extends MobiLessonBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set in onCreate and read by subclasses in setupActivityView; it stays null when onCreate
     * redirects early, which is why each forwarding method tests it.
     */
    protected IContent content;
    private Dataunit mLesson;
    /**
     * Starts false, so a back request first shows a confirmation dialog; only the content's
     * onSafeBack callback sets it, and nothing shown here sets it back to false.
     */
    private boolean mIsSafeBack = false;
    private boolean mIsShouldDoLiveRefresh = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeDataSourceManager.getInstance(this).primaryColor(this));
        }
        // The bitwise AND tests the debuggable bit of the application flags, so WebView debugging
        // is enabled only in builds marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The lesson must arrive as a Serializable extra under EXTRA_LESSON; a missing extra gives
        // null here.
        this.mLesson = (Dataunit) getIntent().getSerializableExtra("EXTRA_LESSON");
        if (this.mLesson == null) {
            // HandleCriticalError opens the splash screen and finishes this activity; the return
            // keeps the rest of setup from running with no lesson.
            MainApplication.HandleCriticalError(this);
            return;
        }
        // Only Info lessons produce a content. Any other Dataunit yields null, and like a missing
        // lesson it sends the user to the splash screen.
        this.content = getContentByLesson(this.mLesson);
        if (this.content == null) {
            MainApplication.HandleCriticalError(this);
            return;
        }
        if (this.content != null && !this.content.shouldAllowRotation()) {
            // Content that refuses rotation gets an orientation that ignores the device sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        IContentCallBack iContentCallBack = new IContentCallBack() {
            @Override
            public void getLocation() {
                if (ContentActivity.this.content != null) {
                    ContentActivity.this.content.onGetLocation();
                }
            }

            @Override
            public void getCamera() {
                if (ContentActivity.this.content != null) {
                    ContentActivity.this.content.onGetCamera();
                }
            }

            @Override
            public void onSafeBack() {
                ContentActivity.this.mIsSafeBack = true;
            }

            @Override
            public void onHandleBackPressed() {
                ContentActivity.this.handleBackPressed();
            }

            @Override
            public void onDone(IData iData) {
                // Only results implementing IContentResult carry a win flag; any other IData, and
                // null (instanceof is false for null), counts as not won.
                boolean isWin = iData instanceof IContentResult ? ((IContentResult) iData).isWin() : false;
                ContentActivity.this.finishContent(isWin);
            }

            @Override
            public void delayTodayReminderByDay(int reminderId, String type) {
                // Reminder requests from the content go to the RemindersManager singleton with
                // this activity as the Context.
                RemindersManager.getInstance().delayTodayReminderByDay(ContentActivity.this, reminderId, type);
            }

            @Override
            public void createSingleReminder(JSONObject data) {
                RemindersManager.getInstance().createSingleReminder(ContentActivity.this, data);
            }

            @Override
            public void removeSingleReminder(int reminderId, String type) {
                RemindersManager.getInstance().removeSingleReminder(ContentActivity.this, reminderId, type);
            }
        };
        this.content.initiate(this, iContentCallBack);
        setupActivityView();
    }

    /**
     * The base version places the content view with the action bar, strips toolbar padding and
     * sets the title; FullScreenContentActivity replaces all of this.
     */
    protected void setupActivityView() {
        setContentView(this.content.getView(this));
        if (this.mToolbar != null) {
            this.mToolbar.setPadding(0, 0, 0, 0);
        }
        // The title is the lesson name only when the content wants an action bar; otherwise the
        // title is set to an empty string.
        if (this.content.displayActionbar()) {
            setActionbarTitle(this.mLesson.getName());
        } else {
            setActionbarTitle("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button takes the same path as a back request from the content; the
        // event is still passed to super and its result returned.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            handleBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Before the content marks back as safe, the user must confirm leaving. After that, an
     * InfoContent that completes on view reports completion for its content id through
     * sendReactOnSetObjectEvent before finishing, and any other content finishes without a win.
     */
    public void handleBackPressed() {
        if (!this.mIsSafeBack) {
            handleBackBtnClick();
        } else if (this.content instanceof InfoContent) {
            Boolean completesOnView = ((InfoContent) this.content).contentShouldCompleteOnView();
            if (completesOnView) {
                MobiLessonRequestManager.sendReactOnSetObjectEvent(((InfoContent) this.content).getContentId(), true);
            }
            finishContent(completesOnView);
        } else {
            finishContent(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.content != null) {
            this.content.onOSBackBtnPressed();
        }
    }

    /**
     * Shows a confirmation built from the should_exit_lesson string with yes and no labels and an
     * empty title.
     */
    public void handleBackBtnClick() {
        DialogUtils.popupMessage(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The positive button closes the lesson as not won, the negative button only
                // dismisses the dialog, and any other button code does nothing here.
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ContentActivity.this.finishContent(false);
                    }
                    return;
                }
                dialogInterface.dismiss();
            }
        }, "", getString(R.string.should_exit_lesson), this, getString(R.string.yes), getString(R.string.no));
    }

    /**
     * Every exit route ends here: the done callback, a safe back request and the confirmation
     * dialog all close the activity through finish().
     */
    private void finishContent(boolean isWin) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ViewGroup toolbar = getToolbar();
        if (toolbar != null) {
            int orientation = configuration.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toolbar.setVisibility(View.GONE);
                if (this.mFooter != null) {
                    this.mFooter.setVisibility(View.GONE);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                toolbar.setVisibility(View.VISIBLE);
                if (this.mFooter != null) {
                    this.mFooter.setVisibility(View.VISIBLE);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle method runs super first and then repeats the same event on the content.
        super.onStart();
        if (this.content != null) {
            this.content.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.content != null) {
            this.content.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.content != null) {
            this.content.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.content != null) {
            this.content.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.content != null) {
            this.content.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the content unchanged, with the same request code, result code
        // and data.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.content != null) {
            this.content.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Class.isInstance also accepts subclasses of Info, so they map to InfoContent too. Only that
     * branch records the screen name, and the call has no effect when MainApplication has no
     * analytics tracker.
     */
    private IContent getContentByLesson(Dataunit dataunit) {
        if (Info.class.isInstance(dataunit)) {
            ((MainApplication) getApplication()).googleAnalyticsSetScreenName("Dataunit Screen");
            return new InfoContent((Info) dataunit);
        }
        Log.d("ContentActivity", "couldnt find content handler to handle this content.");
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.content != null) {
            this.content.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Context getActivity() {
        return this;
    }

    public ContentActivity() {
        // The receiver is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("ContentActivity", "onShouldDoLiveRefresh called");
                String action = intent.getAction();
                // Only the doliverefresh action sets the live-refresh flag; any other action is
                // just logged.
                if (action.equals("com.elvero.eagleridge.base.common.services.action.doliverefresh")) {
                    ContentActivity.this.mIsShouldDoLiveRefresh = true;
                }
            }
        };
    }
}
