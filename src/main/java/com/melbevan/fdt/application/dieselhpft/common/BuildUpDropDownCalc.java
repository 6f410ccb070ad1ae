package com.melbevan.fdt.application.dieselhpft.common;

import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a formula for the Build Up Drop Down.
 *
 */
public class BuildUpDropDownCalc {

	private static final transient Logger LOG = LoggerFactory.getLogger(HPParameterSelectValue.class);

	private int maxBuild1;
	private int minBuild1;
	private int maxDrop1;
	private int minDrop1;
	private int maxBuild2;
	private int minBuild2;
	private int maxDrop2;
	private int minDrop2;
	private int maxBuild3;
	private int minBuild3;
	private int maxDrop3;
	private int minDrop3;
	private int maxBuild4;
	private int minBuild4;
	private int maxDrop4;
	private int minDrop4;

	private DieselHpftImpl dieselHPFT;

	private ArrayList<Integer> stepOne = new ArrayList<>();
	private ArrayList<Integer> stepTwo = new ArrayList<>();
	private ArrayList<Integer> stepThree = new ArrayList<>();
	private ArrayList<Integer> stepFour = new ArrayList<>();

	/**
	 * Constructor set up a reference for DieselHPFT and to run the decipherMML.
	 *
	 * @param dieselHPFT
	 * 			a reference to the dieselHPFT application implemented 
	 */
	public BuildUpDropDownCalc(DieselHpftImpl dieselHPFT) {
		this.dieselHPFT = dieselHPFT;
		// The BD strings are parsed at construction, so building this object throws
		// NumberFormatException if any of them is not a comma-separated list of integers.
		decipherMML();
	}

	/**
	 * Parse the MML.
	 *
	 * @param mmlList
	 * 			the comma separated lists of strings from the MML
	 * @param bdList
	 * 			a list that will contain the integer values from the mmlList
	 */
	public void parseMML(String mmlList, ArrayList<Integer> bdList) {
		// Entries are not trimmed. An empty string, or a space next to a comma, throws
		// NumberFormatException.
		String[] parts = mmlList.split(",");
		for (String str : parts) {
			bdList.add(Integer.parseInt(str));
		}
	}

	/**
	 * Parse the MML.
	 *
	 */
	public void decipherMML() {
		// Values are appended, so a second call adds another set after the first. The calculation
		// only reads indexes 0 to 5 of each list.
		parseMML(dieselHPFT.getHpftBD1(), stepOne);
		parseMML(dieselHPFT.getHpftBD2(), stepTwo);
		parseMML(dieselHPFT.getHpftBD3(), stepThree);
		parseMML(dieselHPFT.getHpftBD4(), stepFour);
	}

	/**
	 * Calculates min and max values for the build up and drop down.
	 *
	 * @param tempValue
	 * 			the temperature value used in the equation to calculate min and max values.
	 *
	 * @return an array list containing the values for the build up and drop down min and max values.
	 */
	public ArrayList<Integer> calculateMinMaxRoutineBased(int tempValue) {

		// The Celsius to Fahrenheit conversion runs in float arithmetic, so the fraction is kept.
		// For example, 21 gives 189 / 5 = 37.8, plus 32 = 69.8.
		float mFTemp = ((tempValue * 9)/5f) + 32;

		// Each step list needs at least six values: build slope, intercept and offset, then the
		// same three for drop. Fewer values throw IndexOutOfBoundsException.
		int mPh1BTM = stepOne.get(0);
		int mPh1BTB = stepOne.get(1);
		int mPh1BTOff = stepOne.get(2);
		int mPh1DTM = stepOne.get(3);
		int mPh1DTB = stepOne.get(4);
		int mPh1DTOff = stepOne.get(5);

		int mPh2BTM = stepTwo.get(0);
		int mPh2BTB = stepTwo.get(1);
		int mPh2BTOff = stepTwo.get(2);
		int mPh2DTM = stepTwo.get(3);
		int mPh2DTB = stepTwo.get(4);
		int mPh2DTOff = stepTwo.get(5);

		int mPh3BTM = stepThree.get(0);
		int mPh3BTB = stepThree.get(1);
		int mPh3BTOff = stepThree.get(2);
		int mPh3DTM = stepThree.get(3);
		int mPh3DTB = stepThree.get(4);
		int mPh3DTOff = stepThree.get(5);

		int mPh4BTM = stepFour.get(0);
		int mPh4BTB = stepFour.get(1);
		int mPh4BTOff = stepFour.get(2);
		int mPh4DTM = stepFour.get(3);
		int mPh4DTB = stepFour.get(4);
		int mPh4DTOff = stepFour.get(5);

		// Limit = (M * T + B) * (1 ± Off / 100000) / 100, cast to int, which truncates toward
		// zero. With M = 100, T = 69, B = 1000 and Off = 5000, the base is 7900; max = 8295 / 100
		// = 82 and min = 7505 / 100 = 75.
		maxBuild1 = (int)((mPh1BTM * mFTemp + mPh1BTB + (mPh1BTOff / 100000f) * (mPh1BTM * mFTemp + mPh1BTB)) / 100f);
		minBuild1 = (int)((mPh1BTM * mFTemp + mPh1BTB - (mPh1BTOff / 100000f) * (mPh1BTM * mFTemp + mPh1BTB)) / 100f);
		maxDrop1 = (int)((mPh1DTM * mFTemp + mPh1DTB + (mPh1DTOff / 100000f) * (mPh1DTM * mFTemp + mPh1DTB)) / 100f);
		minDrop1 = (int)((mPh1DTM * mFTemp + mPh1DTB - (mPh1DTOff / 100000f) * (mPh1DTM * mFTemp + mPh1DTB)) / 100f);

		maxBuild2 = (int)((mPh2BTM * mFTemp + mPh2BTB + (mPh2BTOff / 100000f) * (mPh2BTM * mFTemp + mPh2BTB)) / 100f);
		minBuild2 = (int)((mPh2BTM * mFTemp + mPh2BTB - (mPh2BTOff / 100000f) * (mPh2BTM * mFTemp + mPh2BTB)) / 100f);
		maxDrop2 = (int)((mPh2DTM * mFTemp + mPh2DTB + (mPh2DTOff / 100000f) * (mPh2DTM * mFTemp + mPh2DTB)) / 100f);
		minDrop2 = (int)((mPh2DTM * mFTemp + mPh2DTB - (mPh2DTOff / 100000f) * (mPh2DTM * mFTemp + mPh2DTB)) / 100f);

		maxBuild3 = (int)((mPh3BTM * mFTemp + mPh3BTB + (mPh3BTOff / 100000f) * (mPh3BTM * mFTemp + mPh3BTB)) / 100f);
		minBuild3 = (int)((mPh3BTM * mFTemp + mPh3BTB - (mPh3BTOff / 100000f) * (mPh3BTM * mFTemp + mPh3BTB)) / 100f);
		maxDrop3 = (int)((mPh3DTM * mFTemp + mPh3DTB + (mPh3DTOff / 100000f) * (mPh3DTM * mFTemp + mPh3DTB)) / 100f);
		minDrop3 = (int)((mPh3DTM * mFTemp + mPh3DTB - (mPh3DTOff / 100000f) * (mPh3DTM * mFTemp + mPh3DTB)) / 100f);

		maxBuild4 = (int)((mPh4BTM * mFTemp + mPh4BTB + (mPh4BTOff / 100000f) * (mPh4BTM * mFTemp + mPh4BTB)) / 100f);
		minBuild4 = (int)((mPh4BTM * mFTemp + mPh4BTB - (mPh4BTOff / 100000f) * (mPh4BTM * mFTemp + mPh4BTB)) / 100f);
		maxDrop4 = (int)((mPh4DTM * mFTemp + mPh4DTB + (mPh4DTOff / 100000f) * (mPh4DTM * mFTemp + mPh4DTB)) / 100f);
		minDrop4 = (int)((mPh4DTM * mFTemp + mPh4DTB - (mPh4DTOff / 100000f) * (mPh4DTM * mFTemp + mPh4DTB)) / 100f);

		// For programs p552 and p558 (any case), only the build minimums are forced to zero. Drop
		// minimums are kept.
		if("p552".equalsIgnoreCase(dieselHPFT.getDieselProgram()) || "p558".equalsIgnoreCase(dieselHPFT.getDieselProgram())){
			minBuild1=0;
			minBuild2=0;
			minBuild3=0;
			minBuild4=0;
		}

		LOG.info("Temp: " + mFTemp);

		// Order per step is min build, max build, min drop, max drop, giving sixteen values for
		// four steps, followed by the D5 values.
		ArrayList<Integer> listMinMax = new ArrayList<>();
		listMinMax.add(minBuild1);
		listMinMax.add(maxBuild1);
		listMinMax.add(minDrop1);
		listMinMax.add(maxDrop1);

		listMinMax.add(minBuild2);
		listMinMax.add(maxBuild2);
		listMinMax.add(minDrop2);
		listMinMax.add(maxDrop2);

		listMinMax.add(minBuild3);
		listMinMax.add(maxBuild3);
		listMinMax.add(minDrop3);
		listMinMax.add(maxDrop3);


		listMinMax.add(minBuild4);
		listMinMax.add(maxBuild4);
		listMinMax.add(minDrop4);
		listMinMax.add(maxDrop4);


		// The D5 values are appended unchanged after the sixteen computed limits, under the same
		// parsing rules as the BD strings.
		String[] parts = dieselHPFT.getHpftD5().split(",");
		for (String str : parts) {
			listMinMax.add(Integer.parseInt(str));
		}

		return listMinMax;
	}
}
