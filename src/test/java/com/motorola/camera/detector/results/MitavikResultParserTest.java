/*
 * Builds business card readings from fields whose characters can be marked uncertain, and merges
 * two readings of the same card. It then checks the contact tidbit MitavikResultParser makes from
 * the result, as well as its phone validation. A card whose only phone is invalid, or which has no
 * name, gives no tidbit.
 */
package com.motorola.camera.detector.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBcrFieldType;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.motorola.camera.detector.MocrBusinessCardExt;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Business card fields merged across frames and turned into a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class MitavikResultParserTest {

    /** A field read on one line; characters at the given indexes are uncertain. */
    private static MocrBcrField field(MocrBcrFieldType type, String text, int... uncertain) {
        // One MocrCharacter per character of the text, marked uncertain if its index is listed.
        // For example, "Ann Lce" with index 5 marks the 'c'.
        MocrCharacter[] characters = new MocrCharacter[text.length()];
        for (int i = 0; i < characters.length; i++) {
            boolean isUncertain = false;
            for (int u : uncertain) {
                isUncertain |= u == i;
            }
            characters[i] = new MocrCharacter(isUncertain);
        }
        // All characters go into one text line with a fixed box.
        return new MocrBcrField(type, text, new MocrTextLine[] {
                new MocrTextLine(new Rect(10, 10, 200, 30), characters)});
    }

    private static MocrBusinessCardExt card(MocrBcrField... fields) {
        MocrBusinessCardExt card = new MocrBusinessCardExt();
        for (MocrBcrField field : fields) {
            // Fields are added through importField one at a time, in the order given.
            card.importField(field);
        }
        return card;
    }

    @Test
    public void phoneNumbersAreValidatedThroughLibphonenumber() {
        assertTrue(MitavikResultParser.validatePhone("+1 650-253-0000"));
        assertTrue(MitavikResultParser.validatePhone("(650) 253-0000"));
        // a UK number without its country code is found through the listed regions
        assertTrue(MitavikResultParser.validatePhone("020 7031 3000"));
        // Too short to be a valid +1 number, so it is rejected; "12" fails the same way.
        assertFalse(MitavikResultParser.validatePhone("+1 123"));
        assertFalse(MitavikResultParser.validatePhone("12"));
    }

    @Test
    public void mergedCardTakesCertainCharactersAndBecomesContact() {
        // The first reading has the name with an uncertain sixth character plus a phone. The
        // second has the name read cleanly plus an email.
        MocrBusinessCardExt first = card(field(MocrBcrFieldType.Name, "Ann Lce", 5),
                field(MocrBcrFieldType.Phone, "+1 650-253-0000"));
        MocrBusinessCardExt second = card(field(MocrBcrFieldType.Name, "Ann Lee"),
                field(MocrBcrFieldType.Email, "ann@example.com"));

        // merge returns true when it combined the other card, and counts the merge. The certain
        // 'e' of the second reading replaces the uncertain 'c', giving "Ann Lee".
        assertTrue(first.merge(second));
        assertEquals(1, first.mTimesMerged);
        // Merging null changes nothing and reports false.
        assertFalse(first.merge(null));

        Tidbit tidbit = MitavikResultParser.createTidbit(first);
        assertEquals(Tidbit.SOURCE_BUSINESS_CARD, tidbit.mSource);
        Contact contact = (Contact) tidbit.mData;
        assertArrayEquals(new String[] {"Ann Lee"}, contact.names);
        assertArrayEquals(new String[] {"+1 650-253-0000"}, contact.phoneNumbers);
        // The card's phone is given the type Work.
        assertArrayEquals(new String[] {"Work"}, contact.phoneTypes);
        assertArrayEquals(new String[] {"ann@example.com"}, contact.emails);
    }

    @Test
    public void cardWithoutValidContactMethodGivesNoTidbit() {
        // The only phone is too short to validate, so even a named card has no way to reach the
        // person.
        assertNull(MitavikResultParser.createTidbit(card(field(MocrBcrFieldType.Name, "Ann Lee"),
                field(MocrBcrFieldType.Phone, "12"))));
        // A valid phone without a name still gives no tidbit.
        assertNull(MitavikResultParser.createTidbit(card(
                field(MocrBcrFieldType.Phone, "+1 650-253-0000"))));
    }
}
