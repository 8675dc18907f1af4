/*
 * Tests the XML helpers of BaseInterfaceImpl directly, with no server running. createRequestParam
 * wraps the param entry in a request element. parseString returns the text of the first rt
 * element. parseObject and parseObjectList fill a given model's fields from child elements,
 * matching them by name regardless of case.
 */
package com.qq.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qq.org.util.model.TaskModel;
import com.qq.org.util.model.VisionModel;

@RunWith(RobolectricTestRunner.class)
public class BaseInterfaceImplTest {

	private final BaseInterfaceImpl impl = new BaseInterfaceImpl();

	@Test
	public void createRequestParamWrapsParam() {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("param", "<id>3</id>");
		assertEquals("<request><id>3</id></request>", impl.createRequestParam(condition));
		// An empty map still yields the bare request element, so a missing param key adds nothing.
		assertEquals("<request></request>", impl.createRequestParam(new HashMap<String, String>()));
	}

	@Test
	public void parseStringTakesFirstRt() throws Exception {
		// Of two rt elements only the first counts; with none at all the result is null.
		assertEquals("2", impl.parseString("<response><rt>2</rt><rt>0</rt></response>".getBytes()));
		assertNull(impl.parseString("<response><url>x</url></response>".getBytes()));
	}

	@Test
	public void parseFillsModelFieldsByNameIgnoringCase() throws Exception {
		// RT in capitals still reaches the rt field, and the unmatched other element is dropped
		// without error.
		VisionModel vision = (VisionModel) impl.parseObject(
				"<response><RT>0</RT><isupdate>1</isupdate><url>http://a/b.apk</url><other>x</other></response>".getBytes("UTF-8"),
				new VisionModel());
		assertEquals("0", vision.getRt());
		assertEquals("1", vision.getIsUpdate());
		assertEquals("http://a/b.apk", vision.getUrl());

		List<Object> tasks = impl.parseObjectList(
				"<response><item><mId>1</mId><MNAME>跑步</MNAME></item><item><mId>2</mId></item></response>".getBytes("UTF-8"),
				new TaskModel());
		assertEquals(2, tasks.size());
		assertEquals("1", ((TaskModel) tasks.get(0)).getmId());
		assertEquals("跑步", ((TaskModel) tasks.get(0)).getmName());
		assertEquals("2", ((TaskModel) tasks.get(1)).getmId());
		assertNull(((TaskModel) tasks.get(1)).getmName());
	}

}
