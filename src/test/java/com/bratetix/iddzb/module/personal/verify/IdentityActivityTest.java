/*
 * Drives identity verification from the profile edit screen. fillForm enters everything except the
 * ID number: an SMS code, a bank picked on BankChooseActivity and two picked pictures. Each test
 * then sets the ID number. With a well-formed number the form submits and the status reads 审核中,
 * then 认证通过 once the server reports person_verify as 3. After that, the anchor row opens
 * BBIdentityActivity, and its submission also reads 审核中. Before any identity has passed, the
 * anchor row is refused with a toast and opens nothing. A malformed number keeps submit disabled
 * and shows an error on the field.
 */
package com.bratetix.iddzb.module.personal.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.personal.EditInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Identity verification, then the anchor verification it opens. */
@RunWith(RobolectricTestRunner.class)
public class IdentityActivityTest {

    /**
     * The well-formed ID number; the refused one in the second test differs from it only in the
     * last character.
     */
    private static final String ID_NO = "11010519491231002X";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Fills the whole form but the ID number: name, phone with its SMS code, bank, account, job, two pictures. */
    private static void fillForm(IdentityActivity form, String mobile) throws Exception {
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_mobile, mobile);
        // Sending the code disables the button, which is the sign the request went out before the
        // code is read for this mobile.
        form.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(Host.until(() -> !form.findViewById(R.id.tv_sendcode).isEnabled(), 8000));
        // The code is read through Host for the same mobile the form sent it to.
        type(form, R.id.et_code, Host.smsCode(mobile));
        form.findViewById(R.id.bankLL).performClick();
        // The form waits for a result, so the bank screen is started by hand from the intent the
        // form fired.
        Intent toBank = Host.nextIntent(form, 5000);
        BankChooseActivity bank = (BankChooseActivity) Host.start(toBank);
        RecyclerView banks = (RecyclerView) bank.findViewById(R.id.rv_bank);
        // At least three rows must be laid out before the row at index 2 can be clicked.
        assertTrue(Host.until(() -> banks.getChildCount() > 2, 5000));
        banks.getChildAt(2).performClick();
        assertTrue(bank.isFinishing());
        // The bank screen's result is fed back to the form as the reply to the same intent, which
        // is how the chosen bank reaches tv_bank.
        shadowOf(form).receiveResult(toBank, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        // Index 2 of the bank list is 中国银行, so a change in list order breaks this check.
        assertEquals("中国银行", text(form, R.id.tv_bank));
        type(form, R.id.et_count, "6217000010001234567");
        type(form, R.id.et_job, "主播");
        form.findViewById(R.id.iv_id_1).performClick();
        // Each picture click is followed by one pick, and each slot gets a generated picture with
        // its own name and colour.
        Host.pick(form, Host.picture("hand", 0x3366CC));
        form.findViewById(R.id.iv_id_2).performClick();
        Host.pick(form, Host.picture("card", 0xCC6633));
    }

    @Test
    public void identityGoesUnderReviewPassesAndOpensTheAnchorVerification() throws Exception {
        String mobile = Host.newMobile();
        // signUp returns the UserInfo whose token the later status poll uses.
        UserInfo me = Host.signUp(mobile, "abc123");
        Host.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.personal(main).findViewById(R.id.iv_edit).performClick();
        EditInfoActivity edit = Host.next(main, EditInfoActivity.class, 5000);
        assertEquals("未认证", text(edit, R.id.tv_iden));
        edit.findViewById(R.id.idenLL).performClick();
        IdentityActivity form = Host.next(edit, IdentityActivity.class, 5000);
        fillForm(form, mobile);
        type(form, R.id.et_identify, ID_NO);
        // Submit is enabled here but disabled for the bad number in the other test, so the ID
        // number is what decides it once fillForm has run.
        assertTrue(form.findViewById(R.id.tv_submit).isEnabled());
        form.findViewById(R.id.tv_submit).performClick();
        // Finishing the form is the sign that the submission was accepted.
        assertTrue(Host.until(form::isFinishing, 10000));
        // The edit screen's label changes without the screen being reopened.
        assertEquals("审核中", text(edit, R.id.tv_iden));

        // the review is decided after the server's review delay; the state screen reads it on opening
        assertTrue(Host.until(() -> Host.api("v2/users?token=" + me.getToken()).getInt("person_verify") == 3, 15000));
        edit.findViewById(R.id.idenLL).performClick();
        IdentitingActivity state = Host.next(edit, IdentitingActivity.class, 5000);
        // The state screen opens only after the server flag has changed, so its first read already
        // sees the outcome.
        assertTrue(Host.until(() -> "认证通过".equals(text(state, R.id.tv_state)), 8000));
        // Opening the state screen also updates the edit screen's label to the passed state.
        assertEquals("认证通过", text(edit, R.id.tv_iden));

        // the row names the screen it opens
        assertTrue(Host.shows(edit.findViewById(R.id.beibeiLL), "主播认证"));
        edit.findViewById(R.id.beibeiLL).performClick();
        BBIdentityActivity bb = Host.next(edit, BBIdentityActivity.class, 5000);
        type(bb, R.id.et_intro, "唱歌跳舞，每晚八点开播");
        bb.findViewById(R.id.iv_photo_1).performClick();
        Host.pick(bb, Host.picture("me1", 0x999999));
        bb.findViewById(R.id.iv_photo_2).performClick();
        Host.pick(bb, Host.picture("me2", 0x666666));
        bb.findViewById(R.id.tv_submit).performClick();
        assertTrue(Host.until(bb::isFinishing, 10000));
        // The anchor request is only checked as pending here; its decision is not awaited.
        assertEquals("审核中", text(edit, R.id.tv_beibei));
    }

    @Test
    public void badIdNumberAndAnchorVerificationBeforeIdentityAreRefused() throws Exception {
        String mobile = Host.newMobile();
        Host.signUp(mobile, "abc123");
        Host.grantAll();
        // The edit screen is built directly, for a user who has submitted no identity.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        edit.findViewById(R.id.beibeiLL).performClick();
        // The toast is read at once, with no wait, so the refusal happens on the click itself.
        assertEquals("请先通过身份认证", ShadowToast.getTextOfLatestToast());
        // No next activity means the anchor screen was not opened.
        assertNull(shadowOf(edit).getNextStartedActivity());

        IdentityActivity form = Robolectric.buildActivity(IdentityActivity.class).setup().get();
        fillForm(form, mobile);
        type(form, R.id.et_identify, "110105194912310021");
        // fillForm has filled everything else, so the disabled submit comes from the ID number
        // alone.
        assertFalse(form.findViewById(R.id.tv_submit).isEnabled());
        assertEquals("身份证号格式不正确", String.valueOf(((EditText) form.findViewById(R.id.et_identify)).getError()));
    }
}
