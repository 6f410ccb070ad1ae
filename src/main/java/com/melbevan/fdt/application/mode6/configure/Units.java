/*
 * Turns a hex reading into a scaled number, chosen by a unit and scaling ID. IDs in the first
 * group of cases read the text as unsigned, IDs from 129 up read it as signed 16-bit, and each
 * case multiplies by its own factor. Any unlisted ID gives the unsigned value unchanged, and every
 * result is rounded to four decimals.
 */
package com.melbevan.fdt.application.mode6.configure;

public class Units {

	/**
	 * valueToConvert is hex text. unsignedValue reads it unsigned, so "FFFF" gives 65535. The short
	 * cast reads it as signed 16-bit, so "FFFF" gives -1 and "8000" gives -32768. Text that is not
	 * hex, or exceeds int range, throws NumberFormatException.
	 */
	public Double getUnits(int unit, String valueToConvert) {
		// Both readings are parsed before the switch, so bad text throws whatever the unit.
		Long unsignedValue = Long.decode("0x"+valueToConvert);
		int signedValue = (short) Integer.parseInt(valueToConvert, 16);

		double convert = 1.0;
		double valueReturn;

		/* unsigned unit and scaling IDs use unsignedValue */
		switch (unit) {
		case 1:
		case 9:
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 26:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 40:
		case 43:
		case 46:
		case 52:
		case 56:
		case 64:
		case 68:
			// A factor of 1 leaves the value as read, e.g. "00FF" gives 255.0.
			convert = 1;
			valueReturn = unsignedValue*convert;
			break;
		case 2:
		case 38:
		case 55:
		case 60:
		case 66:
			convert = 0.1;
			valueReturn = unsignedValue*convert;
			break;
		case 3:
		case 8:
		case 12:
		case 15:
		case 23:
		case 28:
		case 39:
		case 44:
		case 45:
		case 47:
		case 54:
		case 57:
		case 61:
		case 63:
		case 65:
			convert = 0.01;
			valueReturn = unsignedValue*convert;
			break;
		case 4:
		case 11:
		case 14:
		case 42:
		case 49:
		case 58:
			convert = 0.001;
			valueReturn = unsignedValue*convert;
			break;
		case 5:
		case 30:
		case 50:
			// A factor this small can round to zero: "0001" gives 0.0000305, which is 0.0 at four
			// decimals.
			convert =  0.0000305;
			valueReturn = unsignedValue*convert;
			break;
		case 6:
			convert =  0.000305;
			valueReturn = unsignedValue*convert;
			break;
		case 7:
		case 41:
			convert =  0.25;
			valueReturn = unsignedValue*convert;
			break;
		case 10:
			convert =  0.122;
			valueReturn = unsignedValue*convert;
			break;
		case 13:
			convert =  0.00390625;
			valueReturn = unsignedValue*convert;
			break;
		case 17:
			convert =  100.0;
			valueReturn = unsignedValue*convert;
			break;
		case 22:
			convert =  0.1;
			// This is the only case with an offset: "0190" (400) gives 400 × 0.1 − 40 = 0.0, and
			// "0000" gives −40.0.
			valueReturn = ((unsignedValue*convert)-40);
			break;
		case 24:
			convert =  0.0117;
			valueReturn = unsignedValue*convert;
			break;
		case 25:
			convert =  0.079;
			valueReturn = unsignedValue*convert;
			break;
		case 27:
		case 53:
			convert =  10.0;
			valueReturn = unsignedValue*convert;
			break;
		case 29:
			convert =  0.5;
			valueReturn = unsignedValue*convert;
			break;
		case 31:
			convert =  0.05;
			valueReturn = unsignedValue*convert;
			break;
		case 32:
			convert =  0.0039062;
			valueReturn = unsignedValue*convert;
			break;
		case 48:
			convert =  0.001526;
			valueReturn = unsignedValue*convert;
			break;
		case 51:
		case 67:
			convert =  0.00024414;
			valueReturn = unsignedValue*convert;
			break;
		case 59:
			convert =  0.0001;
			valueReturn = unsignedValue*convert;
			break;
		case 62:
			convert =  0.000061;
			valueReturn = unsignedValue*convert;
			break;
		/* signed unit and scaling IDs use the short-cast signedValue */
		case 129:
		case 135:
		case 143:
		case 144:
		case 152:
		case 168:
			convert =  1.0;
			// Signed reading: "FFFF" gives -1.0 here, where unit 1 would give 65535.0.
			valueReturn = (signedValue*convert);
			break;
		case 130:
		case 145:
		case 146:
		case 150:
		case 153:
		case 174:
			convert =  0.1;
			// For example, "FF9C" is -100 when signed, giving -10.0.
			valueReturn = (signedValue*convert);
			break;
		case 131:
		case 140:
		case 151:
		case 156:
		case 173:
		case 175:
		case 252:
			convert =  0.01;
			valueReturn = (signedValue*convert);
			break;
		case 132:
		case 139:
		case 142:
		case 253:
			convert =  0.001;
			valueReturn = (signedValue*convert);
			break;
		case 133:
			convert =  0.0000305;
			valueReturn = (signedValue*convert);
			break;
		case 134:
			convert =  0.000305;
			valueReturn = (signedValue*convert);
			break;
		case 138:
			convert =  0.12207;
			valueReturn = (signedValue*convert);
			break;
		case 141:
			convert =  0.00390625;
			valueReturn = (signedValue*convert);
			break;
		case 157:
			convert =  0.5;
			valueReturn = (signedValue*convert);
			break;
		case 169:
		case 254:
			convert =  0.25;
			valueReturn = (signedValue*convert);
			break;
		case 176:
			convert =  0.003052;
			valueReturn = (signedValue*convert);
			break;
		case 177:
			convert =  2.0;
			valueReturn = (signedValue*convert);
			break;
		case 250:
			convert =  20.0;
			valueReturn = (signedValue*convert);
			break;
		case 251:
			convert =  10.0;
			valueReturn = (signedValue*convert);
			break;
		// Unlisted IDs such as 0 or 100 keep convert at 1.0, so the unsigned value is returned.
		default:
			valueReturn = unsignedValue*convert;
			break;
		}
		
		//rounding results to 4 decimal places
		valueReturn = (Math.round(valueReturn * 10000.0)) / 10000.0;

		// For example, unit 32 with "0003" gives 3 × 0.0039062 = 0.0117186, which is returned as
		// 0.0117.
		return valueReturn;
	}

}
