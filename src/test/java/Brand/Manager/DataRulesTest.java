/*
 * Checks two data rules against a real activity: how BrandDataManger decides that a card is
 * purchased from its buy type and the stored purchase flags, and how ContentsJsonData filters its
 * card and movie arrays by buy name and quality. setUp builds a fresh activity and manager before
 * each test. Preferences written through BrandPreferences with that activity are the flags
 * isPurchase reads back.
 */
package Brand.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Brand.Contants.MIContants;

import Utill.Tools.BrandPreferences;

import android.app.Activity;

import fg.com.como.activityeng.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private Activity activity;
    private BrandDataManger dataManger;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        dataManger = new BrandDataManger(activity);
    }

    /**
     * Only the buy type varies. The fixed "pack_activity" and "full_package" arguments are the two
     * preference keys the purchase test writes.
     */
    private static MIContants card(String buyType) {
        return new MIContants("sub1", "card.json", buyType, "pack_activity", "full_package", "interaction", "zip", "https://x/a.zip", "a");
    }

    @Test
    public void isPurchaseByFreeTypeItemOrFullPack() {
        // Buy type "0" counts as purchased with no stored flag, while "1" needs one.
        assertTrue(dataManger.isPurchase(card("0")));
        assertFalse("nothing recorded yet", dataManger.isPurchase(card("1")));

        // Both keys hold a value other than PURRCHASE_COMPLTE, so the card is still unpurchased.
        // Only that exact value counts.
        BrandPreferences.setDataInt("pack_activity", 8, activity);
        BrandPreferences.setDataInt("full_package", 8, activity);
        assertFalse(dataManger.isPurchase(card("1")));

        BrandPreferences.setDataInt("pack_activity", BrandDataManger.PURRCHASE_COMPLTE, activity);
        assertTrue("item bought", dataManger.isPurchase(card("1")));

        // Either key alone at PURRCHASE_COMPLTE is enough: the item key here is reset and only the
        // pack key is complete.
        BrandPreferences.setDataInt("pack_activity", 8, activity);
        BrandPreferences.setDataInt("full_package", BrandDataManger.PURRCHASE_COMPLTE, activity);
        assertTrue("full pack bought", dataManger.isPurchase(card("1")));
    }

    @Test
    public void filtersKeepMatchesAndGiveNullForNone() throws Exception {
        // Buy name "a" matches n 1 and n 3, and only n 3 has quality "sd". So subResList("a")
        // holds two entries with n 3 second, ("a", "sd") holds n 3 alone, and a name with no match
        // gives null rather than an empty array.
        JSONArray cards = new JSONArray("[{\"buy_name\":\"a\",\"quality\":\"hd\",\"n\":1},{\"buy_name\":\"b\",\"n\":2},{\"buy_name\":\"a\",\"quality\":\"sd\",\"n\":3}]");
        JSONArray movies = new JSONArray("[{\"buy_name\":\"b\",\"n\":4},{\"buy_name\":\"c\",\"n\":5}]");
        ContentsJsonData data = new ContentsJsonData("pay", "traffic", movies, cards);

        JSONArray a = data.subResList("a");
        assertEquals(2, a.length());
        assertEquals(3, a.getJSONObject(1).getInt("n"));
        assertNull(data.subResList("z"));
        assertEquals(3, data.subResList().length());
        assertEquals(1, data.subResList("a", "sd").length());
        assertEquals(3, data.subResList("a", "sd").getJSONObject(0).getInt("n"));

        // PartList filters the movie array the same way: "b" finds n 4, "c" finds one entry, and
        // "a", which exists only among cards, gives null.
        assertEquals(4, data.PartList("b").getJSONObject(0).getInt("n"));
        assertEquals(1, data.PartList("c").length());
        assertNull(data.PartList("a"));
    }
}
