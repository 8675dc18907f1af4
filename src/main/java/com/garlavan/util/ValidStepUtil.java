/*
 * Turns one day's step counts, one entry per 2-minute slot, into totals and into runs of brisk
 * walking. computeValidSteps scans the slots in order, halves each count to steps per minute and
 * maps it through getCalorieParam. Each slot then opens, extends or closes a ValidStepResult, and
 * getValidStepDesc summarises the runs. main chains these over data from StepDataReader and prints
 * the results.
 */
package com.garlavan.util;

import java.util.ArrayList;
import java.util.List;

public class ValidStepUtil
{
	/**
	 * Maps the steps of one minute to a calorie multiplier. The bands include their lower bound
	 * except 30 and 10, which are strict. For example, 150 steps gives 5, 31 gives 2, and 10 or
	 * fewer gives 0.
	 */
	public static float getCalorieParam(int nowMinuteStep)
	{

		float calorieparam = 0;
		if (nowMinuteStep >= 213)
		{

			calorieparam = 10;
		}
		else if (nowMinuteStep >= 178)
		{

			calorieparam = 8;
		}
		else if (nowMinuteStep >= 160)
		{

			calorieparam = 6;
		}
		else if (nowMinuteStep >= 142)
		{

			calorieparam = 5;
		}
		else if (nowMinuteStep >= 124)
		{

			calorieparam = 4;
		}
		else if (nowMinuteStep >= 107)
		{

			calorieparam = 3.3f;
		}
		else if (nowMinuteStep >= 89)
		{

			calorieparam = 3;
		}
		else if (nowMinuteStep > 30)
		{

			calorieparam = 2f;
		}
		else if(nowMinuteStep>10)
		{
			calorieparam = 1f;
		}

		else
		{
			// 步数太少不算
			calorieparam = 0;
		}
		return calorieparam;
	}

	/**
	 * Only positive entries count, so {-3, 5} sums to 5; null gives 0.
	 */
	public static int computeAllSteps(int[] datas)
	{
		int ktotals = 0;
		if (datas != null)
			for (int i = 0; i < datas.length; i++)
			{
				if (datas[i] > 0)
				{
					ktotals += datas[i];
				}
			}
		return ktotals;
	}

	/**
	 * Adds 2 minutes per positive slot: {0, 40, 5} gives 4; null gives 0.
	 */
	public static int computeAllMinutes(int[] datas)
	{

		int ktotals = 0;
		if (datas != null)
			for (int i = 0; i < datas.length; i++)
			{
				if (datas[i] > 0)
				{
					ktotals += 2;
				}
			}
		return ktotals;
	}

	// 算出连续的有效步数片段
	public static List<ValidStepResult> computeValidSteps(int[] datas,
			float weight, int sex)
	{

		List<ValidStepResult> rs = new ArrayList<ValidStepResult>();
		// Null or empty input returns an empty list rather than null.
		if (datas == null || datas.length <= 0)
		{

			return rs;
		}

		// The run being built; null while the previous slot was below the threshold.
		ValidStepResult sr = null;
		for (int i = 0; i < datas.length; i++)
		{

			// Integer halving: 62 steps in the slot gives 31 per minute and multiplier 2, but 61
			// gives 30 and multiplier 1.
			float calorieParam = getCalorieParam(datas[i] / 2);
			// A multiplier below 2 (30 steps a minute or fewer, so 61 or fewer in the 2-minute
			// slot) closes the open segment. Any started segment lasts at least 2 minutes, so it
			// is always kept here.
			if (calorieParam < 2f)
			{

				// 已经形成有效段
				if (sr != null && sr.getDurationMinutes() >= 1)
				{

					rs.add(sr);
					sr = null;
				}
				else
				{
					sr = null;
				}
			}
			else
			{

				if (sr == null)
				{

					sr = new ValidStepResult();
					sr.setBeginMinutes(i);
					sr.setValidStep(0);
					sr.setCalorie(0);
					sr.setStars(0);
				}
				// For a run over slots 5 and 6, the end becomes 7 and the duration (7 - 5) * 2 = 4
				// minutes.
				sr.setToMinutes(i + 1);
				sr.setDurationMinutes((sr.getToMinutes() - sr
						.getBeginMinutes()) * 2);
				sr.setValidStep(sr.getValidStep() + datas[i]);
				// Each slot adds multiplier × 0.0167 × 2 × weight; multiplier 3 at weight 90 adds
				// about 9.02.
				sr.setCalorie((float) (sr.getCalorie() + calorieParam * 0.0167
						* 2.0 * weight));

				// Recomputed from the running calorie total, so stars always equals total calories
				// divided by weight.
				sr.setStars(sr.getCalorie() / weight);
				// 末尾的片段只有持续至少10分钟才计入
				if (i == datas.length - 1 && sr.getDurationMinutes() >= 10)
				{

					// Only a segment still open at the last slot is added here, once.
					rs.add(sr);
				}
			}
		}

		// A run still open at the last slot but under 10 minutes, such as only the final 4 slots
		// (8 minutes), is not in the result.
		return rs;
	}

	/**
	 * The returned text depends only on how many runs there are; null or empty input gives the
	 * second fixed text.
	 */
	public static String getValidStepDesc(List<ValidStepResult> validSteps)
	{
		int ktotals = 0;
		int ksteps = 0;
		float kcalorie = 0;
		float kstars = 0;
		if (validSteps != null && validSteps.size() > 0)
		{

			String ksb = "\u93ae\u3124\u7af4\u934f\u8fa8\u6e41" + validSteps.size()
					+ "\u5a06\u2103\u6e41\u93c1\u5823\u7e4d\u9354\ufffd";
			for (int j = 0; j < validSteps.size(); j++)
			{

				ValidStepResult v = validSteps.get(j);

				ktotals += v.getDurationMinutes();
				ksteps += v.getValidStep();
				kcalorie += v.getCalorie();
				kstars += v.getStars();
			}

			return ksb;
		}
		else
		{
			return "\u93ae\u3126\u75c5\u93c8\u590b\u6e41\u93c1\u5823\u7e4d\u9354\ufffd";
		}

	}

	/**
	 * Reads a day through StepDataReader from two date-time strings and prints each active slot as
	 * hour:minute:steps with its multiplier. It then prints the runs computed for weight 90.
	 */
	public static void main(String[] args)
	{
		List<String> list = new ArrayList<String>();
		list.add("2013-10-09 16:34:07");
		list.add("2013-10-09 16:34:07");

		try
		{
			int[] datas = new StepDataReader(list).getDailyStepDatas();
			if (datas != null && datas.length > 0)
			{

				for (int i = 0; i < datas.length; i++)
				{

					if (datas[i] > 0)
					{

						System.out.println(i * 2 / 60 + ":" + i * 2 % 60
								+ ":" + datas[i] + ",\u6769\u612c\u59e9\u5bee\u54c4\u5bb3"
								+ getCalorieParam(datas[i] / 2));
					}
				}

				List<ValidStepResult> rs = computeValidSteps(datas, 90, 1);
				System.out.println(getValidStepDesc(rs));

				if (rs != null && rs.size() > 0)
				{

					for (int i = 0; i < rs.size(); i++)
					{

						ValidStepResult vr = rs.get(i);
						System.out.println(vr.toString());
					}
				}
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

}
