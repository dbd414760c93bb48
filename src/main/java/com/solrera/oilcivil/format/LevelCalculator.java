/*
 * Maps speed, mileage and oil mass to an integer level from 0 to 100. When oilMass is given, the
 * result is oilMass capped to that range. Otherwise a formula or a random value is used, chosen by
 * station type. stationTypeId must be non-null, since the switch unboxes it.
 */
package com.solrera.oilcivil.format;

import java.util.Random;

public class LevelCalculator {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static Integer calculate(Integer stationTypeId, Double maxSpeed, Double totalMileage, Double oilMass) {
        Random random = new Random();
        double level;
        if (oilMass != null) {// 有油重
            // Caps the oil mass at 100 before it is used.
            if (oilMass > 100) {
                oilMass = 100.0;
            }
            switch (stationTypeId) {
                case TYPE_ONE: // 第一种
                    level = Math.max(oilMass, 100.0);
                    break;
                case TYPE_TWO: // 第二种
                    level = Math.min(oilMass, 76.5);
                    if (level > 77.5) {
                    }
                    break;
                case 3: // 第三种
                    level = Math.min(oilMass, 54.0);
                    break;
                case 4: // 第四种
                    level = Math.min(oilMass, 31.5);
                    break;
                default:
                    level = Math.max(oilMass, 100.0);
                    break;
            }
            // 最终直接取油重
            level = oilMass;
        } else {// 没有油重
            // Without oil mass, both totalMileage and maxSpeed must be non-null, since they are
            // unboxed here.
            if (totalMileage > 100) {
                totalMileage = 100.0;
            }
            // For example, maxSpeed 30 and mileage 60 give 50-30+30=50. Type 1 then clamps this to
            // 77.5 (result 77), and type 2 to 57.5 (result 57).
            level = 50 - maxSpeed + totalMileage / 2;
            switch (stationTypeId) {
                case TYPE_ONE: // 第一种
                    level = Math.min(Math.max(level, 77.5), 100.0);
                    break;
                case TYPE_TWO: // 第二种
                    level = Math.min(Math.max(level, 57.5), 77.5);
                    break;
                case 3: // 第三种
                    // A random level in [32.5, 55).
                    level = random.nextFloat() * 22.5f + 32.5f;
                    break;
                default:
                    // A random level in [10, 32.5).
                    level = Math.max(random.nextFloat() * 32.5f, 10f);
                    break;
            }
        }
        if (level < 0) {
            level = 0;
        }
        // Clamps to 0..100 and truncates toward zero, so 77.5 becomes 77.
        return (int) (level > 100.0 ? 100.0 : level);
    }

    /**
     * Grades a capped level into 1 to 4 for the two named station types. Other types, and
     * combinations no branch covers, yield null.
     */
    private static Integer determineLevel(int stationTypeId, Double oilMass, Double levelTmp) {
        if (levelTmp > 100.0)
            levelTmp = 100.0;

        if (stationTypeId == TYPE_ONE) {
            // 第一种车站
            if (levelTmp == null || oilMass == null) {
                return null;
            }
            // Checked first, so an oil mass of 27 or more gives 4 whatever the level.
            if (oilMass >= 27 || levelTmp < 55) {
                return 4;
            } else if ((oilMass >= 25 && oilMass < 27) || (levelTmp >= 55 && levelTmp < 65)) {
                return 3;
            } else if (oilMass >= 15 && oilMass < 25 && levelTmp >= 65) {
                return 2;
            } else if (oilMass < 15 && levelTmp >= 65) {
                return 1;
            }
        } else if (stationTypeId == TYPE_TWO) {
            // 第二种车站
            if (levelTmp == null) {
                return null;
            }
            if (levelTmp < 55) {
                return 4;
            } else if (levelTmp >= 55 && levelTmp < 65) {
                return 3;
            } else if (levelTmp >= 65 && levelTmp < 75) {
                return 2;
            } else if (levelTmp >= 75 && levelTmp <= 100) {
                return 1;
            }
        }
        return null;
    }

}
