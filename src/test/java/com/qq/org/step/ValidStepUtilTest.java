/*
 * Checks ValidStepUtil, which splits a day into 720 two-minute slots of step counts and returns
 * sustained walking periods as ValidStepResult segments with a step total and calories. One test
 * captures the printed output of main; the other feeds computeValidSteps with built arrays for one
 * sustained walk and for scattered steps.
 */
package com.qq.org.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlavan.util.ValidStepResult;
import com.garlavan.util.ValidStepUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValidStepUtilTest {

	/** main读入两条16:34:07的步数时间，StepDataReader把它们放进16:34开始的2分钟段；两步不成有效运动 */
	@Test
	public void mainPrintsTheActiveSlotAndTheSegments() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ValidStepUtil.main(new String[0]);
		} finally {
			// Restored in finally so that a failing main cannot leave System.out redirected for
			// the following tests.
			System.setOut(out);
		}
		// Stripping "\r" makes the line count independent of the platform's line separator.
		String[] lines = buf.toString("UTF-8").replace("\r", "").split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("16:34:2,"));
		// The second printed line must equal the description of an empty result, because two steps
		// form no segment.
		assertEquals(ValidStepUtil.getValidStepDesc(new ArrayList<ValidStepResult>()), lines[1]);
	}

	/** 连续20分钟每2分钟150步成一段(按体重90算卡路里)；全天零散的少量步数不成段 */
	@Test
	public void sustainedWalkGivesASegmentScatteredStepsNone() {
		int[] day = new int[720];
		// Slots 300 to 309 cover minutes 600 to 620, which gives 10:00 to 10:20; 10 slots × 150
		// steps = 1500.
		Arrays.fill(day, 300, 310, 150);
		List<ValidStepResult> rs = ValidStepUtil.computeValidSteps(day, 90, 1);
		assertEquals(1, rs.size());
		assertEquals("10:0||10:20", rs.get(0).toString());
		assertEquals(1500, rs.get(0).getValidStep());
		assertEquals(60.12f, rs.get(0).getCalorie(), 0.01f); // 75 steps a minute: multiplier 2
		assertTrue(ValidStepUtil.getValidStepDesc(rs).contains("1"));

		int[] scattered = new int[720];
		// Every 7th slot holds 20 steps, which is never a sustained run, so no segment may form.
		for (int i = 0; i < scattered.length; i += 7) {
			scattered[i] = 20;
		}
		assertTrue(ValidStepUtil.computeValidSteps(scattered, 90, 1).isEmpty());
	}
}
