/*
 * Sends ten system messages through the test server, then follows the home marquee into the
 * message index and reads its unread and new-promotion badges. It pages the system list to its end
 * and opens the promotion list, checking that each badge drops to 0 and hides after its own list
 * is seen while the other badge stays. Pausing and resuming the index's ActivityController models
 * leaving the index and coming back. A second test checks the toasts shown when the server cannot
 * be reached.
 */
package calnoren.niustore;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.MessageActivity;
import calnoren.niustore.ui.PromotionListActivity;
import calnoren.niustore.ui.SystemMessageListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the message index, the system message list and the read times the app keeps. */
public class MessageTest extends AppTest {

    @Test
    public void messageIndexCountsDropOnceTheListsAreOpened() {
        // nanoTime makes the last message unique, so the marquee wait can match only the message
        // sent in this run.
        String last = "到货通知" + System.nanoTime();
        // Only the tenth message carries last, so it is the newest one and heads the list.
        for (int i = 1; i <= 10; i++) server.sendMessage("通知" + i, i == 10 ? last : "第" + i + "条通知");
        MainActivity main = startLoggedIn();
        TextView marquee = main.findViewById(R.id.tvMessage);
        waitUntil(() -> last.equals(marquee.getText().toString()));
        marquee.performClick();
        ActivityController<MessageActivity> index = nextController(MessageActivity.class);
        MessageActivity msg = index.get();
        TextView unread = msg.findViewById(R.id.tvMsgNum), newPromotions = msg.findViewById(R.id.tvMsgNum2);
        waitUntil(() -> unread.getVisibility() == View.VISIBLE && newPromotions.getVisibility() == View.VISIBLE);
        assertEquals(last, text(msg, R.id.tvContent));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(msg, R.id.tvDate));
        int messages = Integer.parseInt(unread.getText().toString());   // nothing read yet: all of them
        // The count includes at least the ten messages sent here.
        assertTrue(messages > 10);

        msg.findViewById(R.id.llSysMsg).performClick();
        index.pause();
        SystemMessageListActivity list = nextController(SystemMessageListActivity.class).get();
        ListView rows = list.findViewById(R.id.listview);
        waitUntil(() -> rows.getAdapter().getCount() == 10);             // the first page
        shadowOf(rows).populateItems();
        assertEquals(last, ((TextView) rows.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        // Each pull must add rows before the next one. The limit of five pulls bounds the loop,
        // and the assertion after it checks that every message was reached.
        for (int pulls = 0; pulls < 5 && rows.getAdapter().getCount() < messages; pulls++) {
            int shown = rows.getAdapter().getCount();
            list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);           // pull up: the next page
            waitUntil(() -> rows.getAdapter().getCount() > shown);
        }
        assertEquals(messages, rows.getAdapter().getCount());
        list.findViewById(R.id.ivBack).performClick();
        assertTrue(list.isFinishing());
        // Resuming the index makes it show the counts again after the whole list has been read.
        index.resume();
        waitUntil(() -> unread.getVisibility() == View.GONE);
        assertEquals("0", unread.getText().toString());
        assertEquals(View.VISIBLE, newPromotions.getVisibility());        // kept apart from the messages

        int promotions = Integer.parseInt(newPromotions.getText().toString());
        msg.findViewById(R.id.llPromotion).performClick();
        index.pause();
        PromotionListActivity promotionList = nextController(PromotionListActivity.class).get();
        ListView promotionRows = promotionList.findViewById(R.id.listview);
        // The promotion list holds as many rows as the badge counted.
        waitUntil(() -> promotionRows.getAdapter().getCount() == promotions);
        promotionList.finish();
        index.resume();
        waitUntil(() -> newPromotions.getVisibility() == View.GONE);
        assertEquals("0", newPromotions.getText().toString());
        assertEquals(View.GONE, unread.getVisibility());
    }

    @Test
    public void listsWithoutAnAnswerAreShown() {
        pointAt(closedPort());
        Robolectric.buildActivity(MessageActivity.class).setup();   // unread messages and new promotions
        // The index makes two requests, and each fails with its own toast; the list's failure is
        // the third toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        Robolectric.buildActivity(SystemMessageListActivity.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(CartTest.loading());
    }

}
