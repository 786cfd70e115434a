/*
 * Drives the push-message service the way a delivered data message would, then checks what it
 * leaves behind. It looks at three things: the services it starts, the notification it posts, and
 * where a tap on that notification leads. The push helper sends an intent carrying "id" and
 * "message" extras into a freshly built FirebaseMessagingListenerService. It then reads back the
 * notification posted under id 1. The test pushes twice, first for a complaint stored locally and
 * then for one that is not, to cover both tap destinations.
 */
package com.torlavio.noiseapp.libraries.Notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.activities.complaints.detail.DetailActivity;
import com.torlavio.noiseapp.libraries.ActivityNotificationsService;
import com.torlavio.noiseapp.libraries.BlockedUserService;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.models.Complaint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotificationTest extends AppTestCase {

    @Test
    public void pushRefreshesAndOpensTheComplaintsActivity() {
        // The user is logged in before complaint 7 is stored, so the stored complaint belongs to
        // this session's data.
        logIn(PROVIDER_USER);
        Complaint complaint = new Complaint();
        complaint.setId(7);
        // Complaint 7 exists locally, which is what sends the first tap to the detail screen.
        RealmHelper.update(context, complaint);

        Notification notification = push("7", "The council has replied");
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes one intent from the shadow queue, so this loop
        // drains every service started so far, in order.
        for (Intent intent; (intent = shadowOf((Application) context).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        // The whole list is compared, so this also shows that nothing else was started and that
        // sync comes first.
        assertEquals(List.of(SyncService.class.getName(), ActivityNotificationsService.class.getName(),
                BlockedUserService.class.getName()), started);
        assertEquals("PUSH_NOTIFICATION_CHANNEL_ID", notification.getChannelId());
        assertEquals("The council has replied", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one wrapped in the notification's PendingIntent, which is the
        // screen a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), tap.getComponent().getClassName());
        // The detail screen is addressed by the complaint's object id, not its numeric id 7.
        assertEquals(complaint.getObjectId(), tap.getStringExtra("COMPLAINT_OBJECT_ID"));
        // Tab 1 is asserted; the default 0 would show the extra was absent.
        assertEquals(1, tap.getIntExtra("ACTIVE_DETAIL_TAB", 0));

        // No complaint 8 is stored, so the tap falls back to the complaints list. The second push
        // is read back under id 1 as well, so it takes the place of the first notification.
        Intent unknown = shadowOf(push("8", "A new status").contentIntent).getSavedIntent();
        assertEquals(ComplaintsListActivity.class.getName(), unknown.getComponent().getClassName());
    }

    /** A data message as the push service delivers it, and the notification it leaves. */
    private Notification push(String id, String message) {
        // The service takes the complaint id as a string extra and the text as "message".
        Intent intent = new Intent(context, FirebaseMessagingListenerService.class).putExtra("id", id).putExtra("message", message);
        // The service is created, then given one start command with flags 0 and start id 1.
        Robolectric.buildService(FirebaseMessagingListenerService.class, intent).create().startCommand(0, 1);
        // Reads the notification with id 1 from the shadow NotificationManager.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
    }
}
