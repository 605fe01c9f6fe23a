/*
 * Tests the personal tab of MainActivity against the test server: login and logout through the
 * header, the gifts, downloading, downloaded and updates pages, the updates request, and the page
 * a download notification lands on. Tests seed the focus table, the download database with files
 * on disk, and installed packages before the tab is opened, because the pages read them when they
 * load.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadDBOperate;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;
import com.telmelio.android.common.utils.DataBaseUtils;
import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.main.MainActivity;
import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PersonalFragmentTest extends AppTestCase {

    /**
     * Held so a test can pause and resume the activity, after which the tab shows the changed
     * login or package state.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void newProcess() {
        // Nothing of the last test's download table or installed apps is left.
        clearDownloadStatics();
    }

    private PersonalFragment openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 4 of the main tabs is the personal tab; the pass lets its first server loads
        // finish before any page is read.
        PersonalFragment personal = (PersonalFragment) showTab(main.get(), 4);
        pass(1500);
        return personal;
    }

    /** The texts of the tab's page of the given class, every row of its list. */
    private static String page(PersonalFragment personal, Class<? extends Fragment> type) {
        // Finds the page fragment by class through the three-argument helper and flattens every
        // row's texts, which the assertions match as texts each followed by "|".
        return everyRowTexts(page(personal, type, null).getView());
    }

    /**
     * Stores a download row at 40 percent and creates an empty apk of the same name in the
     * download folder, so the row has a file on disk; the status decides which page lists it.
     */
    private static void saveDownload(String id, String name, int status) throws Exception {
        DownloadFile f = new DownloadFile();
        f.setId(id);
        f.setName(name);
        f.setStatus(status);
        f.setPercent(40);
        f.setAndroidPackageName("com.example.p" + id);
        f.setAndroidApk("http://dl.games-site.example/" + id + ".apk");
        f.setApkName(id + ".apk");
        new File(DownloadParams.DOWN_PATH).mkdirs();
        new File(DownloadParams.DOWN_PATH, id + ".apk").createNewFile();
        DownloadDBOperate.getInstance(RuntimeEnvironment.getApplication()).saveDownloadFile(f, f.getAndroidApk());
    }

    @Test
    public void headerLogsInThroughTheAvatarAndOutWithADoubleTap() {
        PersonalFragment personal = openTab();
        // The first visit lays a guide over the window; a tap takes it away for good.
        ViewGroup frame = (ViewGroup) main.get().findViewById(R.id.content).getParent();
        // The guide is the last child of the frame above the window's content view, so it sits
        // over the content.
        View guide = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(guide instanceof ImageView);
        guide.performClick();
        assertEquals(-1, frame.indexOfChild(guide));
        assertTrue(main.get().getSharedPreferences(PersonalFragment.PERSONAL_SP_NAME, Context.MODE_PRIVATE)
                .getBoolean("personal_key", false));

        TextView name = (TextView) personal.getView().findViewById(R.id.personal_user_tv_name);
        View avatar = personal.getView().findViewById(R.id.personal_user_iv_img);
        assertEquals("点击头像登录", name.getText().toString());
        avatar.performClick();
        PersonalLoginActivity login = follow(PersonalLoginActivity.class).get();
        logIn(login, "tester", "pass1234");
        pass(2000);
        assertTrue(login.isFinishing());

        // Pausing and resuming makes the header read the new login; the avatar's tag holds the
        // face URL for user 100001.
        main.pause().resume();
        assertEquals("测试玩家", name.getText().toString());
        assertEquals(server.url() + "/game.games-site.example/sy/passport/face/10/00/01/100001_100x100",
                avatar.getTag());

        // Two taps in a row count as the double tap that logs out.
        avatar.performClick();
        avatar.performClick();
        assertEquals("点击头像登录", name.getText().toString());
        assertFalse(AccountUtils.isLogin(main.get()));
    }

    @Test
    public void pagesShowGiftsOfFollowedGamesTheDownloadsAndTheUpdates() throws Exception {
        // Games 1 and 3 are followed; downloads 2, 4 and 6 are saved with statuses 4, 5 and 6; and
        // two packages are installed at version codes 200 and 302.
        DataBaseUtils.insert("my_focus_table", new String[] {"1"});
        DataBaseUtils.insert("my_focus_table", new String[] {"3"});
        saveDownload("2", "糖果消消乐园", 4);
        saveDownload("4", "极速飞车手", 5);
        saveDownload("6", "萌宠大作战", 6);
        installPackage("com.gamestudio.xinghai", 200, null);
        installPackage("com.gamestudio.tieqi", 302, null);

        PersonalFragment personal = openTab();
        // Only gifts of followed games appear, so game 2, which is only downloaded, must be
        // absent.
        String gifts = page(personal, HasGiftFragment.class);
        assertTrue(gifts, gifts.contains("星海远征新手礼包|") && gifts.contains("铁骑三国志特权卡|"));
        assertFalse(gifts, gifts.contains("糖果"));
        // A gift's button obtains its code.
        ListView giftList = (ListView) personal.getView().findViewById(R.id.personal_giftList_fragment_lv);
        giftList.getChildAt(0).findViewById(R.id.personal_gift_item_btn_getGift).performClick();
        pass(1000);
        assertEquals("领取成功", toast());
        String code = server.getObtainedCode("1", Mofang.getDevId(main.get()));
        // The first row now carries the code the server recorded for game 1 and this device.
        assertTrue(everyRowTexts(giftList).startsWith("星海远征新手礼包|新手卡|兑换码:|" + code + "|"));

        // The indicator's first child holds the page tabs: index 1 is downloading, 2 is downloaded
        // and 3 is updates.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) personal.getView().findViewById(R.id.personal_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        pass(500);
        String downloading = page(personal, GameDownloadingFragment.class);
        // Status 4 lists under downloading with a continue button; statuses 5 and 6 list under
        // downloaded.
        assertTrue(downloading, downloading.contains("糖果消消乐园|继续|"));
        assertFalse(downloading, downloading.contains("极速飞车手") || downloading.contains("萌宠大作战"));
        tabs.getChildAt(2).performClick();
        pass(500);
        String downloaded = page(personal, GameDownloadedFragment.class);
        assertTrue(downloaded, downloaded.contains("极速飞车手|") && downloaded.contains("萌宠大作战|"));
        assertFalse(downloaded, downloaded.contains("糖果"));

        // 需更新 loads when its tab is first selected: only the game whose server version is newer.
        tabs.getChildAt(3).performClick();
        pass(1500);
        String updates = page(personal, GameNeedUpdateFragment.class);
        // Xinghai, installed at 200, is older than the server's version, which the started
        // download carries as 231; tieqi at 302 is not listed.
        assertTrue(updates, updates.startsWith("全部更新|星海远征|"));
        assertFalse(updates, updates.contains("铁骑三国志"));
        // 全部更新 hands the game to the download service (downloads off WiFi are allowed).
        SettingUtils.setNoWifiDownLoad(main.get(), true);
        personal.getView().findViewById(R.id.personal_game_need_update_btn_update_all).performClick();
        // downloadStarted gives the file handed to the download service, checked here by package
        // and the server's newer version code.
        DownloadFile update = downloadStarted();
        assertEquals("com.gamestudio.xinghai", update.getAndroidPackageName());
        assertEquals("231", update.getAndroidVersionCode());
    }

    @Test
    public void needUpdateSendsEachInstalledAppOnceAndDropsUninstalledOnes() {
        installPackage("com.gamestudio.xinghai", 200, null);
        PersonalFragment personal = openTab();
        // Back and forth before the first reply comes: the page is asked twice to load.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) personal.getView().findViewById(R.id.personal_indicator)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(3).performClick();
        pass(1500);
        // The last gameUpdate request in the log is the one checked: it must name each installed
        // app once, the app itself at version 1 first, then xinghai at 200.
        List<String> log = server.getRequestLog();
        String last = log.get(log.size() - 1);
        for (String s : log) {
            if (s.contains("personal/gameUpdate")) {
                last = s;
            }
        }
        assertTrue(last, last.contains("package=com.telmelio.android,com.gamestudio.xinghai&version=1,200&"));
        String updates = page(personal, GameNeedUpdateFragment.class);
        // An equal first and last index means the game is listed once.
        assertEquals(updates, updates.indexOf("星海远征"), updates.lastIndexOf("星海远征"));

        // After the package is removed, resuming the activity refreshes the page to its empty
        // text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.gamestudio.xinghai");
        main.pause().resume();
        assertTrue(page(personal, GameNeedUpdateFragment.class).contains("暂无更新|"));
    }

    @Test
    public void aDownloadNotificationOpensTheTabOnItsPage() throws Exception {
        saveDownload("4", "极速飞车手", 5);
        saveDownload("2", "糖果消消乐园", 4);
        // Download 4 has status 5 and download 2 has status 4; each intent opens a new
        // MainActivity that must land on the matching page, downloaded at index 2 or downloading
        // at index 1.
        for (String id : new String[] {"4", "2"}) {
            Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("down_transfer_boolean_key", true).putExtra("id", id)
                    .putExtra("down_transfer_string_key", PersonalFragment.class.getName());
            main = Robolectric.buildActivity(MainActivity.class, tapped).setup();
            pass(500);
            Fragment tab = shownTab(main.get());
            ViewPager pages = (ViewPager) tab.getView().findViewById(R.id.personal_main_vp);
            assertEquals("2".equals(id) ? 1 : 2, pages.getCurrentItem());
        }
    }
}
