/*
 * Checks PushDao against the app's database. Rows are keyed on action type plus notification id,
 * so a repeated pair replaces the earlier extra, and queries and deletes work on one action type
 * at a time.
 */
package org.solmera.plugin.jpush.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solmera.plugin.jpush.push.PushModel;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushDaoTest {

    private static PushModel row(int actionType, int notificationId, String extra) {
        PushModel model = new PushModel();
        model.setActionType(actionType);
        model.setNotificationId(notificationId);
        model.setExtra(extra);
        return model;
    }

    @Test
    public void insertOrUpdateKeysOnTypeAndNotificationIdAndQueriesByType() {
        PushDao dao = new PushDao(RuntimeEnvironment.getApplication());
        dao.insertOrUpdate(row(1, 5, "first"));
        // Same type 1 and id 5 as the row above, so this replaces "first" instead of adding a row.
        dao.insertOrUpdate(row(1, 5, "second"));
        dao.insertOrUpdate(row(1, 6, "other"));
        dao.insertOrUpdate(row(2, 5, "opened"));

        List<PushModel> received = dao.queryAllNotificationByActionType(1);
        assertEquals(2, received.size());
        assertEquals("second", received.get(0).getExtra());
        assertEquals("other", received.get(1).getExtra());
        assertEquals("opened", dao.queryAllNotificationByActionType(2).get(0).getExtra());

        dao.deleteAllNotificationByActionType(1);
        // Deleting type 1 leaves only the type 2 row.
        assertEquals(1, dao.queryAll().size());
    }
}
