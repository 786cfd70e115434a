/*
 * Checks how ActivityArrayAdapter lays out the message rows of a complaint. A message from the
 * complaint's own user gets a row with an initials view and no logo view. Messages from a staff
 * member or with no sender get a row with the provider logo, and the logo is visible when the
 * complaint's user has a service provider and not visible when the user has none.
 */
package com.torlavio.noiseapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Message;
import com.torlavio.noiseapp.models.Syncable;
import com.torlavio.noiseapp.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ActivityArrayAdapterTest extends AppTestCase {

    @Test
    public void messagesSitOnTheirSendersSide() {
        logIn(PROVIDER_USER);
        User complainant = Auth.getCurrentUser(context);
        User staff = new User();
        // An id one above the complainant's makes the staff member a different user with the same
        // provider.
        staff.setId(complainant.getId() + 1);
        staff.setServiceProvider(complainant.getServiceProvider());
        Complaint complaint = new Complaint();
        complaint.setUser(complainant);
        ArrayList<Syncable> items = new ArrayList<>();
        // size() is read before each add, so the messages get ids 1, 2 and 3 with texts "Message
        // 0", "Message 1" and "Message 2". The null sender stands for a message with no user.
        for (User sender : new User[]{complainant, staff, null}) {
            items.add(new Message(items.size() + 1, "Message " + items.size(), new Date(), sender, true, 1));
        }

        ActivityArrayAdapter adapter = new ActivityArrayAdapter(context, items, complaint);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // A null convertView makes each row a fresh inflation. The FrameLayout parent supplies
            // the layout params.
            rows.add(adapter.getView(i, null, new FrameLayout(context)));
        }
        assertNotNull(rows.get(0).findViewById(R.id.textViewInitials));
        // The complainant's row uses a layout that has no logo view at all, so findViewById
        // returns null.
        assertNull(rows.get(0).findViewById(R.id.imageViewLogo));
        // Rows 1 and 2 are the staff message and the message with no sender.
        for (View provider : rows.subList(1, 3)) {
            assertNull(provider.findViewById(R.id.textViewInitials));
            assertEquals(View.VISIBLE, provider.findViewById(R.id.imageViewLogo).getVisibility());
        }
    }

    @Test
    public void aSystemMessageShowsWithoutALogoToAUserWithNoProvider() {
        logIn(DIARY_USER);
        Complaint complaint = new Complaint();
        complaint.setUser(Auth.getCurrentUser(context));
        ArrayList<Syncable> items = new ArrayList<>(List.of(new Message(1, "Plan renewed", new Date(), null, true, 1)));

        View row = new ActivityArrayAdapter(context, items, complaint).getView(0, null, new FrameLayout(context));
        assertEquals("Plan renewed", ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString());
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.imageViewLogo).getVisibility());
    }
}
