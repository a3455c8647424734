package com.evnotro.sztjj.sjsz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.action.LoginAction;
import com.evnotro.sztjj.sjsz.action.LoginOutAction;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;

public class TestWorkControllerTest extends ServerTestBase {

	@Test
	public void networkTestFollowsTheServersBinding() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the server still binds this device to 李华, the device has lost it: it binds again
		assertTrue(new LoginAction(app).bindingDevice("654321"));
		BindingManager.removeUser(app);
		int asked = requestsTo("testNetWork.action").size();
		NetWorkUtil.testNetWork(app);
		assertEquals(asked + 1, requestsTo("testNetWork.action").size());
		assertEquals(1, NetWorkUtil.getNetWorkStatus(app));
		assertFalse(BindingManager.getBgq(app).isEmpty());
		assertEquals("1002", BindingManager.getUserId(app, true));
		// the server binds nothing: the device's binding and favourites go
		assertTrue(new LoginOutAction(app).removeBindingDevice());
		BindingManager.setUser(app, "u", "n", "l", "r", "rn", "");
		DBUtil.getFavortiteDao(app).insert(new Favortite(null, "1", "0", "t", "", "d", "", "", "", "", ""));
		NetWorkUtil.testNetWork(app);
		assertEquals("", BindingManager.getUserId(app, false));
		assertEquals(0, DBUtil.getFavortiteDao(app).count());
		// no server: the network status becomes 2
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		usePort(closed.getLocalPort());
		NetWorkUtil.testNetWork(app);
		assertEquals(2, NetWorkUtil.getNetWorkStatus(app));
	}
}
