/*
 * Exercises user search from a signed-in fixed account. A nickname typed into the search box must
 * find only that user. The gender filter, submitted to a results screen, must match the saved
 * gender. The star filter must show a confirm dialog to a new non-member instead of opening
 * anything. Searched users are registered fresh with clock-derived nicknames, and results are
 * matched by text anywhere under framelayout.
 */
package com.bratetix.iddzb.module.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching users: by nickname, by the filters, and the members-only filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void nicknameFindsTheUser() throws Exception {
        // A five-digit suffix from the nano clock makes the nickname unlikely to match anyone
        // else; a clock of 1234567890 gives the suffix 67890.
        String nick = "寻人" + System.nanoTime() % 100000;
        Host.register(Host.newMobile(), "123456", nick);
        String other = "路人" + System.nanoTime() % 100000;
        // A second user with another prefix must not show, which proves the key filters the
        // results.
        Host.register(Host.newMobile(), "123456", other);
        Host.grantAll();
        // The search runs as a fixed existing account, neither of the new users.
        Host.signIn("13900000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searchRL).performClick();
        SearchActivity search = Host.next(main, SearchActivity.class, 5000);
        EditText key = (EditText) search.findViewById(R.id.et_search);
        key.setText(nick);
        // The search is fired through the keyboard's search action; no button is clicked.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.until(() -> Host.shows(search.findViewById(R.id.framelayout), nick), 30000));
        // Checked only once the nick is found, so the results have loaded when other is looked
        // for.
        assertFalse(Host.shows(search.findViewById(R.id.framelayout), other));
    }

    @Test
    public void genderFilterFindsOnlyThatGender() throws Exception {
        String mobile = Host.newMobile();
        String nick = "她" + System.nanoTime() % 100000;
        Host.register(mobile, "123456", nick);
        // Saves gender=0 on the new user, the value the girl filter below is expected to match.
        Host.api(mobile, "123456", "v2/users/save?gender=0");
        Host.signIn("13900000002", "123456");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.tv_gender_girl).performClick();
        search.findViewById(R.id.tv_submit).performClick();
        SearchResultActivity girls = Host.next(search, SearchResultActivity.class, 5000);
        assertTrue(Host.until(() -> Host.shows(girls.findViewById(R.id.framelayout), nick), 30000));

        // The same search screen is reused, and a second submit opens a new results screen.
        search.findViewById(R.id.tv_gender_boy).performClick();
        search.findViewById(R.id.tv_submit).performClick();
        SearchResultActivity boys = Host.next(search, SearchResultActivity.class, 5000);
        // The absence of the nick can't be awaited directly, so the test waits until no dialog is
        // showing before checking it.
        assertTrue(Host.until(() -> Host.dialog() == null, 30000));
        assertFalse(Host.shows(boys.findViewById(R.id.framelayout), nick));
    }

    @Test
    public void starFilterAsksNonMembersToJoin() throws Exception {
        String mobile = Host.newMobile();
        Host.register(mobile, "123456", "新人" + System.nanoTime() % 100000);
        Host.signIn(mobile, "123456");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.tv_star).performClick();
        // Checked at once after the click, with no wait.
        assertTrue(Host.dialog() instanceof ConfirmDialog);
        assertTrue(Host.shows(Host.dialog().getWindow().getDecorView(), "会员高级筛选为会员专享"));
        // No intent is started, so the star screen stays closed to a non-member.
        assertNull(Host.nextIntent(search, 500));
    }
}
