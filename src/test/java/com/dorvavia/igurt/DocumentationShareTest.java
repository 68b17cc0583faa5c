/*
 * Checks the share button of a documentation row: the first share writes a PDF named after the
 * record's date into the app's downloads directory and starts a chooser around a send intent, and
 * once five shares have been made the next one is refused with a dialog. A single test runs the
 * whole sequence on one started app.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Documentation tab: a record shared as PDF, five times in all. A class of its own: FileProvider
 * keeps the paths of the first test's app data in a static field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentationShareTest extends DocumentationScreen {

    @Test
    public void sharingWritesThePdfOfTheShownRecordFiveTimesInAll() throws Exception {
        // The record with the photo is dated today, and the old one is there for the week filter
        // to hide, which leaves today's record at row zero.
        startOnDocumentationTab(false);
        String today = date(0);
        insert(today, photo("one.jpg").getPath(), "");
        insert("Apr 1, 2020, 10:00:00 AM", "", "");
        filter(R.id.item_week);

        click(row(0).findViewById(R.id.button_share));
        File pdf = new File(host.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iGurt_" + today + ".pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        // Runs of spaces are collapsed before matching; the date is looked for without its last
        // three characters, the form in which the row shows it, and the device as id, tension and
        // unit.
        for (String expected : Arrays.asList("iGurt documentation", today.substring(0, today.length() - 3), "Kassel",
                "KS-AB 12", "two cars", "00-05-54 150 daN")) {
            assertTrue(expected, text.replaceAll(" +", " ").contains(expected));
        }
        // the logo and the photo
        assertEquals(2, reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size());
        // The started activity is a chooser wrapping the send intent, which carries the PDF both
        // as its data and as its stream extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(send.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        for (int share = 2; share <= 5; share++) {
            click(row(0).findViewById(R.id.button_share));
        }
        // Deleting the PDF before the sixth share shows that the limit does not depend on the
        // file: the dialog still appears and no new file is written.
        assertTrue(pdf.delete());
        click(row(0).findViewById(R.id.button_share));
        assertEquals("Limit reached", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(pdf.exists());
    }
}
