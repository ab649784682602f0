/*
 * Drives StatService.onHandleIntent twice on one service, first off Wi-Fi and then on Wi-Fi, and
 * checks the offline stat file and the bodies ContentServer kept under "/report/". The second call
 * relies on the file the first one left behind, so the two calls must stay in this order. Each
 * posted body is JSON whose "content" text decrypt opens with the AES key from StatisticsCrypt.
 */
package com.solletia.plugin.core.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import com.mobile.maze.server.ContentServer;
import com.solletia.player.core.stat.StatisticsCrypt;
import com.solletia.player.utils.AppUtils;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.StringUtil2;
import com.solletia.player.utils.json.JacksonUtils;
import com.solletia.plugin.core.api.mapping.params.StartStatParam;
import com.solletia.plugin.core.config.PluginPaths;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A start stat off Wi-Fi is kept encrypted in the offline file. The next one on Wi-Fi posts
     * its envelope (crc of entry key % count, content encrypted with the plug-in key), then the
     * device stat, then the kept one, and the file is cleared.
     */
    @Test
    public void startStatsAreKeptOfflineThenPostedInEncryptedEnvelopes() throws Exception {
        // The kept list may already hold reports, so this count is a baseline and later indexes
        // are offsets from it.
        int before = server.getKept("/report/").size();
        StatService service = Robolectric.buildService(StatService.class).create().get();

        // This stat is offline and not to be posted, so it adds one line to the file and nothing
        // new at the server.
        service.onHandleIntent(startIntent(false));
        assertEquals(1, FileUtils.readLines(PluginPaths.getOfflineStatFile()).size());
        assertEquals(before, server.getKept("/report/").size());

        // Now the file must be gone and three bodies added, in this order: this stat, the device
        // stat, then the one kept offline.
        service.onHandleIntent(startIntent(true));
        assertFalse(new File(PluginPaths.getOfflineStatFile()).exists());
        List<String> posted = server.getKept("/report/");
        assertEquals(before + 3, posted.size());

        JsonNode envelope = new ObjectMapper().readTree(posted.get(before));
        // The first entry of the decrypted array is the stat that startIntent built: "78" is
        // battery status 3, and "12" is 0 because of setOffline(false).
        JsonNode start = new ObjectMapper().readTree(decrypt(envelope.get("content").getTextValue()));
        assertEquals(30, start.get(0).get("0").getIntValue());
        assertEquals(0, start.get(0).get("12").getIntValue());
        assertEquals(3, start.get(0).get("78").getIntValue());
        // The envelope's crc must equal AppUtils.computeCrc of that same entry read back into
        // StartStatParam.
        assertEquals(envelope.get("crc").getLongValue(), AppUtils.computeCrc(JacksonUtils.shareJacksonUtils()
                .parseJson2Obj(start.get(0).toString(), StartStatParam.class)));

        String device = decrypt(new ObjectMapper().readTree(posted.get(before + 1)).get("content").getTextValue());
        assertTrue(device, device.contains("\"40\":\"" + android.os.Build.VERSION.RELEASE + "\""));

        JsonNode kept = new ObjectMapper().readTree(
                decrypt(new ObjectMapper().readTree(posted.get(before + 2)).get("content").getTextValue()));
        // This entry was built with setOffline(true), so its "12" is 1.
        assertEquals(1, kept.get(0).get("12").getIntValue());
    }

    /** The start intent as StatService gets it in its own process: parcelled and read back. */
    private Intent startIntent(boolean wifi) {
        StartStatBuilder builder = new StartStatBuilder();
        builder.setBatteryStatus(3);
        builder.setOffline(!wifi);
        Intent intent = new Intent(app, StatService.class).setAction("QvodPlayer.START_STAT")
                .putExtra("stat_need_post", wifi).putExtra("stat_start", builder.build());
        // The parcel round trip makes the service unparcel the extras, including builder.build(),
        // instead of receiving the same object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras are unparcelled lazily with this loader, which must be able to find the stat
        // object's class.
        received.setExtrasClassLoader(StatService.class.getClassLoader());
        return received;
    }

    private String decrypt(String content) throws Exception {
        // AES/ECB/PKCS7Padding, keyed with getQlak's bytes in the default charset; init fails
        // unless that key is 16, 24 or 32 bytes long.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StatisticsCrypt.getQlak(app).getBytes(), "AES"));
        return new String(cipher.doFinal(StringUtil2.decode(content)));
    }
}
