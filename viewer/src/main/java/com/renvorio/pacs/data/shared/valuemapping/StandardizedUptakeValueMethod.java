package com.renvorio.pacs.data.shared.valuemapping;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The SUV methods, each from its standard formula of Patient's Weight (kg), Size (m) and Sex.
 */
public enum StandardizedUptakeValueMethod implements IStandardizedUptakeValueMethod {

	/**
	 * SUVbw: the body weight in g.
	 */
	BodyWeight("Body weight", "g/ml") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		double getBodyMeasure(double weight, double height, String sex) {
			return weight * 1000;
		}
	},
	/**
	 * SUVlbm: the lean body mass in g by James' formula (height in cm).
	 */
	LeanBodyMass("Lean body mass", "g/ml") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		double getBodyMeasure(double weight, double height, String sex) {
			double ratio = weight / (height * 100);
			if ("M".equals(sex)) { //$NON-NLS-1$
				return (1.10 * weight - 128 * ratio * ratio) * 1000;
			} else if ("F".equals(sex)) { //$NON-NLS-1$
				return (1.07 * weight - 148 * ratio * ratio) * 1000;
			}
			return Double.NaN;
		}
	},
	/**
	 * SUVbsa: the body surface area in cm\u00B2 by Du Bois' formula (height in cm).
	 */
	BodySurfaceArea("Body surface area", "cm\u00B2/ml") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		double getBodyMeasure(double weight, double height, String sex) {
			return 0.007184 * Math.pow(weight, 0.425) * Math.pow(height * 100, 0.725) * 10000;
		}
	};

	private final String name;
	private final String unit;

	StandardizedUptakeValueMethod(String name, String unit) {
		this.name = name;
		this.unit = unit;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	/**
	 * Missing values are NaN (weight, height) or null (sex); a result that isn't positive is NaN.
	 */
	@Override
	public double getBodyMeasure(Attributes patient) {
		double measure = getBodyMeasure(patient.getDouble(Tag.PatientWeight, Double.NaN), patient.getDouble(Tag.PatientSize, Double.NaN),
			patient.getString(Tag.PatientSex));
		return measure > 0 ? measure : Double.NaN;
	}

	abstract double getBodyMeasure(double weight, double height, String sex);
}
