/*
 * Robolectric tests for the NativeUtils dialogs: each test shows dialogs with successive ids,
 * answers them through a button, an item or a cancel, then compares the whole list of callbacks
 * that the NativeSide stub recorded, in order. The shown, press and dismiss helpers each call
 * idle, so that posted work has run before a dialog or a callback is checked.
 */
package net.brineza.helper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Date;
import java.util.GregorianCalendar;

import net.brineza.RunningApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class NativeUtilsDialogsTest extends RunningApp
{
    /**
     * Returns the newest alert dialog once the pending show has run.
     */
    private static AlertDialog shown()
    {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Cancel stands for the user backing out of the dialog; each test expects it to report false.
     */
    private static void dismiss(android.app.Dialog dialog)
    {
        dialog.cancel();
        idle();
    }

    @Test
    public void messageBoxAnswersOkCancelAndDismissal()
    {
        // The last argument picks the buttons: with 2 both buttons are present, with 1 the
        // negative one is hidden. A positive press reports true.
        NativeUtils.displayMessageBox(1, "Title", "Text", 2);
        AlertDialog dialog = shown();
        assertEquals("Title", shadowOf(dialog).getTitle());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Empty title and text still show a dialog, and the negative press reports false.
        NativeUtils.displayMessageBox(2, "", "", 2);
        press(shown(), DialogInterface.BUTTON_NEGATIVE);
        NativeUtils.displayMessageBox(3, "Title", "", 1);
        dialog = shown();
        // With the negative button hidden, cancelling is the only way to say no, and it reports
        // false.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dismiss(dialog);
        assertEquals("[messageBoxCallback(1, true), messageBoxCallback(2, false), messageBoxCallback(3, false)]",
                NativeSide.calls.toString());
    }

    @Test
    public void alertDialogUsesOwnOrDefaultTitlesAndAnswers()
    {
        // Labels that are given replace the defaults on both buttons.
        NativeUtils.displayAlertDialog(1, "Title", "Text", "Yes", "No");
        AlertDialog dialog = shown();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        NativeUtils.displayAlertDialog(2, "Title", "Text", "Yes", "No");
        press(shown(), DialogInterface.BUTTON_NEGATIVE);
        // Empty labels fall back: the positive button reads "OK" and the negative one is hidden,
        // so an empty negative label leaves no second choice.
        NativeUtils.displayAlertDialog(3, "", "", "", "");
        dialog = shown();
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dismiss(dialog);
        assertEquals("[alertDialogCallback(1, true), alertDialogCallback(2, false), alertDialogCallback(3, false)]",
                NativeSide.calls.toString());
    }

    @Test
    public void textInputGivesTypedTextEmptyTextOrCancel()
    {
        // The dialog's view is an EditText holding the preset text and the hint; an empty negative
        // label falls back to "Cancel".
        NativeUtils.displayTextInput(1, "Title", "Text", "hint", "preset", "", "");
        AlertDialog dialog = shown();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("preset", input.getText().toString());
        assertEquals("hint", input.getHint());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        input.setText("typed");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // With no preset and nothing typed, the positive press reports true with an empty string,
        // which keeps confirming an empty field apart from cancelling.
        NativeUtils.displayTextInput(2, "", "", "", "", "Send", "Back");
        press(shown(), DialogInterface.BUTTON_POSITIVE);
        NativeUtils.displayTextInput(3, "", "", "", "x", "Send", "Back");
        dialog = shown();
        assertEquals("Back", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative press and a cancel both report false with null text, not the preset "x".
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        NativeUtils.displayTextInput(4, "", "", "", "x", "", "");
        dismiss(shown());
        assertEquals("[textInputCallback(1, true, typed), textInputCallback(2, true, ), "
                + "textInputCallback(3, false, null), textInputCallback(4, false, null)]", NativeSide.calls.toString());
    }

    @Test
    public void alertSheetGivesChosenIndexOrMinusOne()
    {
        // The items appear in the order given; clicking index 1 reports 1.
        NativeUtils.displayAlertSheet(1, "Pick", new String[] {"a", "b", "c"}, true);
        shown();
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("c", sheet.getItems()[2]);
        sheet.clickOnItem(1);
        idle();
        NativeUtils.displayAlertSheet(2, "Pick", new String[] {"a"}, true);
        // Cancelling the sheet reports -1 in place of an index.
        dismiss(shown());
        assertEquals("[alertSheetCallback(1, 1), alertSheetCallback(2, -1)]", NativeSide.calls.toString());
    }

    @Test
    public void datePickerGivesChosenDateWithinLimitsOrDismissal()
    {
        // GregorianCalendar counts months from 0, so month 0 is the first month and 11 the last.
        Date min = new GregorianCalendar(2020, 0, 1).getTime();
        Date max = new GregorianCalendar(2020, 11, 31).getTime();
        NativeUtils.displayDatePicker(1, new GregorianCalendar(2020, 2, 15).getTime(), min, max);
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(15, dialog.getDatePicker().getDayOfMonth());
        // The limits are applied as the same millisecond values as the given dates.
        assertEquals(min.getTime(), dialog.getDatePicker().getMinDate());
        assertEquals(max.getTime(), dialog.getDatePicker().getMaxDate());
        // The callback passes the month zero-based, just as the picker holds it: 4 set here is 4
        // reported.
        dialog.getDatePicker().updateDate(2020, 4, 2);
        ((Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
        // With null arguments the picker starts on a date whose year is not 2020 here, and
        // cancelling reports false with 0 for year, month and day.
        NativeUtils.displayDatePicker(2, null, null, null);
        idle();
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(2020, dialog.getDatePicker().getYear());
        dismiss(dialog);
        assertEquals("[datePickerCallback(1, true, 2020, 4, 2), datePickerCallback(2, false, 0, 0, 0)]",
                NativeSide.calls.toString());
    }
}
