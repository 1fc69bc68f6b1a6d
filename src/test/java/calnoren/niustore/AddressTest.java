/*
 * Tests for the delivery-address screens: adding, editing, deleting, choosing the default,
 * refusing incomplete input and the page-by-page region picker. There are also checks on a
 * recycled adapter row, the shared database handle and failed requests. Users come from
 * OrderTest.newUser, with u[0] passed to startAs as the phone, and screens are opened from the My
 * tab through OrderTest.fromMyTab. What the server holds is read back with addresses, which calls
 * getConsumer, and flattened by held; pick drives ProvincePageSelectorActivity and hands its
 * result back to the calling screen by hand.
 */
package calnoren.niustore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calnoren.niustore.adaptor.SelectAddressListAdaptor;
import calnoren.niustore.commons.SQLiteManager;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.EditDeliveryAddrActivity;
import calnoren.niustore.ui.ManagerAddressListActivity;
import calnoren.niustore.ui.ProvincePageSelectorActivity;
import calnoren.niustore.ui.ProvinceSelectorActivity;
import calnoren.niustore.ui.SelectAddressListActivity;

import static calnoren.niustore.OrderTest.call;
import static calnoren.niustore.OrderTest.fromMyTab;
import static calnoren.niustore.OrderTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: delivery addresses, with the province, city and district picker over assets/province.txt. */
public class AddressTest extends AppTest {

    @Test
    public void addEditAndDeleteAnAddress() {
        String[] u = newUser();
        // One address is seeded with the server first, so the list opens with one row and the
        // address added next is not the first.
        OrderTest.address(u, "王五", "北京市");
        ActivityController<ManagerAddressListActivity> screen = fromMyTab(startAs(u[0]).get(), R.id.rlManAddr, ManagerAddressListActivity.class);
        ManagerAddressListActivity list = screen.get();
        assertEquals(Arrays.asList("王五 13600000001 北京市 市辖区 东城区 长安街1号"), rows(list, 1));

        list.findViewById(R.id.rlAddAddr).performClick();
        EditDeliveryAddrActivity add = next(EditDeliveryAddrActivity.class);
        type(add, R.id.etName, "赵六");
        type(add, R.id.etPhone, "13512345678");
        type(add, R.id.etAddr, "文三路2号");
        add.findViewById(R.id.tvCity).performClick();
        // pick returns the last page it read from, here the districts offered under the chosen
        // city.
        assertEquals(Arrays.asList("上城区", "西湖区", "滨江区"), pick(add, "浙江省", "杭州市", "西湖区"));
        assertEquals("浙江省  杭州市  西湖区", text(add, R.id.tvCity));
        add.findViewById(R.id.llSave).performClick();
        waitUntil(add::isFinishing);
        assertEquals("收货地址保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject added = addresses(u).get(1);
        // held joins each place name with its code; the last field is 0 because an address already
        // existed.
        assertEquals("赵六|13512345678|浙江省330000杭州市330100西湖区330106文三路2号|0", held(added));

        // The list is paused and resumed before it is read again, as happens when the edit screen
        // closes.
        screen.pause().resume();
        assertEquals("赵六 13512345678 浙江省 杭州市 西湖区 文三路2号", rows(list, 2).get(1));
        // populateItems builds the row views so that row() can reach the edit and delete buttons.
        shadowOf((ListView) list.findViewById(R.id.listview)).populateItems();
        row(list, 1).findViewById(R.id.tvEdit).performClick();
        EditDeliveryAddrActivity edit = next(EditDeliveryAddrActivity.class);
        assertEquals("赵六", ((EditText) edit.findViewById(R.id.etName)).getText().toString());
        assertEquals("浙江省  杭州市  西湖区", text(edit, R.id.tvCity));
        type(edit, R.id.etName, "赵小六");
        edit.findViewById(R.id.llSave).performClick();
        waitUntil(edit::isFinishing);
        // Only the name changed; the codes and the default state are kept.
        assertEquals("赵小六|13512345678|浙江省330000杭州市330100西湖区330106文三路2号|0", held(addresses(u).get(1)));

        screen.pause().resume();
        waitUntil(() -> "赵小六 13512345678 浙江省 杭州市 西湖区 文三路2号".equals(rows(list, 2).get(1)));
        shadowOf((ListView) list.findViewById(R.id.listview)).populateItems();
        row(list, 1).findViewById(R.id.tvDele).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该收货地址吗？", ((TextView) question.findViewById(R.id.tvInfo)).getText().toString());
        // Deleting needs the confirmation dialog's yes; the list then shrinks to one row, and the
        // server keeps only the seeded address.
        question.findViewById(R.id.btnYes).performClick();
        waitUntil(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        assertEquals(1, addresses(u).size());
        assertEquals("王五", addresses(u).get(0).get("name").getAsString());
    }

    @Test
    public void emptyFieldsAreRefusedThePickerGoesBackAndTheFirstAddressIsTheDefault() {
        String[] u = newUser();
        ManagerAddressListActivity list = fromMyTab(startAs(u[0]).get(), R.id.rlManAddr, ManagerAddressListActivity.class).get();
        list.findViewById(R.id.rlAddAddr).performClick();
        EditDeliveryAddrActivity add = next(EditDeliveryAddrActivity.class);
        // Refusals come one field at a time: name, phone, phone format, region, street.
        assertEquals("请输入收货人姓名", save(add));
        type(add, R.id.etName, "陈七");
        assertEquals("请输入收货人手机号码", save(add));
        type(add, R.id.etPhone, "1351234");
        assertEquals("收货人手机号码格式不正确", save(add));
        type(add, R.id.etPhone, "13512345678");
        assertEquals("请选择所在地区", save(add));
        add.findViewById(R.id.llSelect).performClick();
        pick(add, "香港特别行政区");   // no cities below it: chosen at once
        assertEquals("请输入详细地址", save(add));
        // None of the refusals saved anything.
        assertEquals(0, addresses(u).size());
        assertEquals("香港特别行政区", text(add, R.id.tvCity));
        add.findViewById(R.id.tvCity).performClick();
        // The back key on the Hangzhou districts returns to the city list, where Ningbo is chosen
        // instead.
        assertEquals(Arrays.asList("海曙区", "鄞州区"), pick(add, "浙江省", "杭州市", "返回", "宁波市", "鄞州区"));
        assertEquals("浙江省  宁波市  鄞州区", text(add, R.id.tvCity));
        type(add, R.id.etAddr, "中山东路1号");
        add.findViewById(R.id.llSave).performClick();
        waitUntil(add::isFinishing);
        // The user's first address is saved with defaultState 1.
        assertEquals("陈七|13512345678|浙江省330000宁波市330200鄞州区330212中山东路1号|1", held(addresses(u).get(0)));
    }

    @Test
    public void theBoxMakesAnAddressTheDefaultWhichCannotBeDeleted() {
        String[] u = newUser();
        OrderTest.address(u, "王五", "北京市");
        OrderTest.address(u, "赵六", "浙江省");
        ManagerAddressListActivity list = fromMyTab(startAs(u[0]).get(), R.id.rlManAddr, ManagerAddressListActivity.class).get();
        // Reading the rows also waits for both of them and builds their views.
        rows(list, 2);
        row(list, 1).findViewById(R.id.ivCheckBox).performClick();
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // The adapter's item changes only after the server answers, hence the wait.
        waitUntil(() -> ((ConsumerAddressBean) lv.getAdapter().getItem(1)).getDefaultState() == 1);
        // The flag moves: the first address drops to 0 while the second becomes 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(addresses(u).get(0).get("defaultState").getAsInt(), addresses(u).get(1).get("defaultState").getAsInt()));
        row(list, 1).findViewById(R.id.tvDele).performClick();
        // A default address is refused on the device, and both addresses stay with the server.
        assertEquals("默认地址不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(2, addresses(u).size());
    }

    @Test
    public void aListWithoutAnAnswerClosesItsOwnLoading() {
        String phone = newUser()[0];
        MainActivity main = startAs(phone).get();
        main.findViewById(R.id.re_home_my).performClick();   // the My tab gets the address service first
        waitUntil(() -> main.findViewById(R.id.tvLogin) != null && phone.equals(text(main, R.id.tvLogin)));
        // The failure is set up only after the tab has loaded, so only the address list request
        // fails. Its screen must then show FAILED and close its loading dialog.
        pointAt(closedPort());
        main.findViewById(R.id.rlManAddr).performClick();
        next(ManagerAddressListActivity.class);
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CartTest.loading());
    }

    @Test
    public void aRecycledPickerRowShowsTheDefaultMarkAgain() {
        ConsumerAddressBean other = new ConsumerAddressBean(), home = new ConsumerAddressBean();
        other.setDefaultState(0);
        home.setDefaultState(1);
        // The activity is built but not set up; it only serves as the Context for the adapter.
        SelectAddressListActivity pick = Robolectric.buildActivity(SelectAddressListActivity.class).get();
        SelectAddressListAdaptor adaptor = new SelectAddressListAdaptor(pick, Arrays.asList(other, home));
        ListView parent = new ListView(pick);
        // Row 0, a non-default address, is passed back as convertView for row 1, so the reused
        // view must turn the default mark back on.
        View row = adaptor.getView(1, adaptor.getView(0, null, parent), parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDefault).getVisibility());
    }

    /** A write while another handle holds a transaction: on a second connection it waits for the lock and fails. */
    @Test
    public void theDatabaseHandlesShareOneConnection() {
        SQLiteManager manager = SQLiteManager.getInstance();
        SQLiteDatabase db = manager.getWritableDatabase();
        // Both calls ask the manager for the writable database, and the second one writes while
        // this handle's transaction is open.
        db.beginTransaction();
        try {
            manager.getWritableDatabase().execSQL("DELETE FROM T_CART WHERE UID = ?", new Object[]{-1});
        } finally {
            // No setTransactionSuccessful call is made, so endTransaction rolls back; the test
            // passes as long as execSQL returns without throwing.
            db.endTransaction();
        }
    }

    @Test
    public void thePickerEmptiesOnceTheLastAddressIsDeleted() {
        String[] u = newUser();
        long id = OrderTest.address(u, "王五", "北京市");
        startAs(u[0]);
        ActivityController<SelectAddressListActivity> pick = Robolectric.buildActivity(SelectAddressListActivity.class).setup();
        ListView lv = (ListView) pick.get().findViewById(R.id.listview);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        // The address is removed on the server directly, and the picker is then resumed as if
        // returning from another screen.
        call("deleteConsumerAddress", u, null, "id", String.valueOf(id));   // deleted in the manager screen
        pick.pause().resume();
        waitUntil(() -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void provinceSelectorDialogOpensOverTheProvinces() {
        Activity host = Robolectric.buildActivity(EditDeliveryAddrActivity.class).setup().get();
        // The selector is built over the host activity and shown directly.
        ProvinceSelectorActivity selector = new ProvinceSelectorActivity(host, null);
        selector.show();
        selector.findViewById(R.id.tvCity).performClick();
        // The city field refuses until a province is chosen.
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.tvProvince).performClick();
        ListView provinces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Tapping the province field opens a list with five entries, and the third one is 浙江省.
        assertEquals(5, provinces.getAdapter().getCount());
        shadowOf(provinces).populateItems();
        provinces.performItemClick(provinces.getChildAt(2), 2, 2);
        assertEquals("浙江省", ((TextView) selector.findViewById(R.id.tvProvince)).getText().toString());
    }

    // ------------------------------------------------------------ helpers

    /** Picks names page by page in the ProvincePageSelectorActivity the caller started for a result, hands the result back, and returns the names the last page showed. */
    static List<String> pick(Activity caller, String... names) {
        // The next started intent must be the picker's own, since its result is forwarded with
        // that same intent.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProvincePageSelectorActivity picker = Robolectric.buildActivity(ProvincePageSelectorActivity.class, asked).setup().get();
        List<String> shown = null;
        for (String name : names) {
            // Idling first lets the previous tap replace the page before its rows are read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView lv = (ListView) picker.findViewById(R.id.listView);
            shadowOf(lv).populateItems();
            shown = new ArrayList<>();
            for (int i = 0; i < lv.getChildCount(); i++) shown.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_label)).getText().toString());
            if ("返回".equals(name)) {   // the back key goes up one page
                picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                continue;
            }
            int at = shown.indexOf(name);
            // The name must be on the page; its index serves as the row, the position and the id
            // passed.
            lv.performItemClick(lv.getChildAt(at), at, at);
        }
        // The picker finishes after the last level, or at once for an entry with nothing below it.
        assertTrue(picker.isFinishing());
        // The result is forwarded by hand to the caller, which then fills tvCity.
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shown;
    }

    /** The rows the address list shows once it has this many: consignee, phone, address. */
    static List<String> rows(ManagerAddressListActivity list, int count) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        // Waiting on the adapter count first means the rows read come from the reloaded data.
        waitUntil(() -> lv.getAdapter().getCount() == count);
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tvOrdConsignee)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvPhoneNum)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvDispTo)).getText());
        }
        return out;
    }

    static View row(ManagerAddressListActivity list, int i) {
        return ((ListView) list.findViewById(R.id.listview)).getChildAt(i);
    }

    /** The user's addresses as the stand-in holds them (getConsumer). */
    static List<JsonObject> addresses(String[] u) {
        List<JsonObject> out = new ArrayList<>();
        // call is OrderTest's helper for actions made as this user, and addressList is taken from
        // its answer.
        for (JsonElement a : call("getConsumer", u, null).getAsJsonObject().getAsJsonArray("addressList")) out.add(a.getAsJsonObject());
        return out;
    }

    /** An address as held: name|phone|province code city code area code address|defaultState. */
    static String held(JsonObject a) {
        StringBuilder sb = new StringBuilder(a.get("name").getAsString() + "|" + a.get("phone").getAsString() + "|");
        for (String k : new String[]{"province", "provinceCode", "city", "cityCode", "area", "areaCode", "address"}) {
            // Missing keys are skipped, so an address without a city or district still flattens;
            // for example, 浙江省, 330000, 杭州市, 330100, 西湖区, 330106 and 文三路2号 run together.
            if (a.has(k)) sb.append(a.get(k).getAsString());
        }
        return sb + "|" + a.get("defaultState").getAsString();
    }

    /** Taps save and returns the refusal it shows. */
    private static String save(Activity edit) {
        edit.findViewById(R.id.llSave).performClick();
        // The refusal is read from the latest toast and nothing is awaited, so a refusal must be
        // shown during the tap itself.
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }
}
