/*
 * Calls the utilities directly, without opening any screen. It checks CryptoUtil round trips and
 * its rejection of bad input, EmailValidator's number and address checks and number formatting,
 * and PlanJsonParser's grouping and ordering of recharge options. It also checks the My Accounts
 * menus that MenuFactory builds from the static fields of AppGlobals. The menu test writes those
 * static fields itself before each build.
 */
package com.solsadex.ic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solsadex.ic.model.MenuFactory;
import com.solsadex.ic.model.User;
import com.solsadex.ic.model2.Record;
import com.solsadex.ic.model2.RecordMap;
import com.solsadex.ic.util.json.PlanJsonParser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: the wire scheme, the form checks, the recharge options and the menus. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void encryptedAndEncodedValuesFitInAUrlPathAndComeBack() {
        String plain = "{\"amount\":\"₹499\",\"note\":\"a/b+c?d\"}";
        String encrypted = CryptoUtil.encrypt(plain);
        // Encrypted output is lowercase hex in whole multiples of 32 characters, which is 16
        // bytes. Characters such as '/', '+', '?' and the rupee sign therefore reach a URL path
        // only as hex.
        assertTrue(encrypted, encrypted.matches("([0-9a-f]{32})+"));
        assertEquals(plain, CryptoUtil.decrypt(encrypted));
        String encoded = CryptoUtil.encode("??>>?~");
        // Encoding gives only letters, digits, '_' and '-', so the value needs no escaping in a
        // URL, and it decodes back to the same input.
        assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
        assertEquals("??>>?~", CryptoUtil.decode(encoded));
    }

    @Test
    public void decryptRefusesWhatIsNotEncrypted() {
        // "abc" and "zz00" are not whole blocks of hex. A real ciphertext with its first two
        // characters cut off is no longer a multiple of 32 characters. Each of the three must
        // raise IllegalArgumentException.
        for (String bad : new String[] {"abc", "zz00", CryptoUtil.encrypt("x").substring(2)}) {
            try {
                CryptoUtil.decrypt(bad);
                fail("decrypted " + bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void formsTakeTenDigitNumbersAndWellFormedAddresses() {
        // Surrounding spaces are accepted, but the number must be exactly ten digits. Nine digits,
        // eleven digits, or a letter O in place of a zero are all rejected.
        assertTrue(EmailValidator.isValidMdn(" 5550001111 "));
        assertFalse(EmailValidator.isValidMdn("555000111"));
        assertFalse(EmailValidator.isValidMdn("55500011112"));
        assertFalse(EmailValidator.isValidMdn("55500O1111"));
        assertTrue(EmailValidator.isValidEmail("asha.rao@mail.example.com"));
        // An address needs a dot in its domain part and no spaces.
        assertFalse(EmailValidator.isValidEmail("asha@example"));
        assertFalse(EmailValidator.isValidEmail("asha example.com"));
        // Separators are dropped, and so are the country prefix or a leading zero. "+91
        // 98765-43210" and "098765 43210" both give 9876543210, while "123-45" only loses its
        // dash.
        assertEquals("9876543210", EmailValidator.formatNumber("+91 98765-43210"));
        assertEquals("9876543210", EmailValidator.formatNumber("098765 43210"));
        assertEquals("12345", EmailValidator.formatNumber("123-45"));
    }

    @Test
    public void rechargeOptionsAreGroupedByTypeCheapestFirst() throws Exception {
        // The three tariffs arrive out of order and parsing sorts them by amount, so R99 comes
        // first and R299 last. The validity text becomes each record's unit.
        RecordMap map = PlanJsonParser.parse(new JSONObject("{\"TARIFF\":["
                + "{\"voucher_id\":\"R299\",\"amount\":\"₹299\",\"validity\":\"56 days\"},"
                + "{\"voucher_id\":\"R99\",\"amount\":\"₹99\",\"validity\":\"14 days\"},"
                + "{\"voucher_id\":\"R199\",\"amount\":\"₹199\",\"validity\":\"28 days\"}]}"));
        List<Record> tariffs = map.get("TARIFF");
        assertEquals("R99", tariffs.get(0).getLabel());
        assertEquals("R299", tariffs.get(2).getLabel());
        assertEquals("TARIFF", tariffs.get(1).getCategory());
        assertEquals("28 days", tariffs.get(1).getUnit());
        // Types absent from the JSON still map to empty lists rather than null.
        assertTrue(map.get("TOPUP").isEmpty() && map.get("DATA").isEmpty() && map.get("PACKS").isEmpty());
    }

    @Test
    public void menusFollowTheServiceTypeAndTheBoosterAllowance() {
        // A postpaid user whose service type is not in the booster products and who has offers set
        // to "N". That user's menu has bills and promise to pay, but no boosters or offers.
        new AppGlobals();
        User user = new User();
        user.setProductServiceType("NWC 4G POSTPAID");
        AppGlobals.items.add(user);
        AppGlobals.boosterProducts = "NWC 4G PREPAID";
        AppGlobals.offersEnabled = "N";
        List<String> postpaid = MenuFactory.buildDefaultMenu().get("My Accounts");
        assertTrue(postpaid.contains("My Bills") && postpaid.contains("Promise To Pay"));
        assertFalse(postpaid.contains("Data Booster Packs") || postpaid.contains("My Offers"));
        // Once the booster list names the user's service type and offers are "Y", both items
        // appear in the menu.
        AppGlobals.boosterProducts = "NWC 4G PREPAID, NWC 4G POSTPAID";
        AppGlobals.offersEnabled = "Y";
        postpaid = MenuFactory.buildDefaultMenu().get("My Accounts");
        assertTrue(postpaid.contains("Data Booster Packs") && postpaid.contains("My Offers"));
        // The list from buildMenuForUser has Last Recharge and My Balance but not My Bills.
        List<String> prepaid = MenuFactory.buildMenuForUser().get("My Accounts");
        assertTrue(prepaid.contains("Last Recharge") && prepaid.contains("My Balance") && !prepaid.contains("My Bills"));
    }
}
