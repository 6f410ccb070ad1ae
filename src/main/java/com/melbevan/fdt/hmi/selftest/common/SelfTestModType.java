/*
 * Holds one module's name, acronym, network name, self-test types and skip flag. Identity rests on
 * moduleName alone: equals, hashCode and compareTo ignore every other field, so two instances with
 * the same name but different test lists count as equal and sort together.
 */
package com.melbevan.fdt.hmi.selftest.common;

import java.util.List;

public class SelfTestModType implements Comparable<SelfTestModType> {
    private String moduleName;
    private String physicalNetworkName;
    private String moduleAcronym;
    /**
     * The setter stores the caller's list reference, so later changes the caller makes to that
     * list show through getTestTypeList.
     */
    private List<SelfTestType> testTypeList;
    /**
     * Starts false until setSkipUpcomingTests is called.
     */
    private boolean skipUpcomingTests ;
    
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String module) {
        moduleName = module;
    }

    public void setTestTypeList(List<SelfTestType> testTypeList) {
        this.testTypeList = testTypeList;
    }

    public List<SelfTestType> getTestTypeList() {
        return testTypeList;
    }

    
    /**
     * Orders by moduleName, a null name first, matching equals().
     */
    @Override
    public int compareTo(SelfTestModType that) {
        // Checking equals first makes two null names compare as 0 rather than -1; for example null
        // against "ABS" gives -1, and "ABS" against null gives 1.
        if (this.equals(that)) {
            return 0;
        }
        if (moduleName == null || that.moduleName == null) {
            return moduleName == null ? -1 : 1;
        }
        return moduleName.compareTo(that.moduleName);
    }

    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only moduleName to stay consistent with equals; a null name gives 31 * 1 + 0 =
        // 31.
        result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
        return result;
    }

    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance is never equal to a base instance,
        // even with the same name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SelfTestModType other = (SelfTestModType) obj;
        if (moduleName == null) {
            if (other.moduleName != null) {
                return false;
            }
        } else {
            if (!moduleName.equals(other.moduleName)) {
                return false;
            }
        }
       
        return true;
    }

	public String getModuleAcronym() {
		return moduleAcronym;
	}

	public void setModuleAcronym(String moduleAcronym) {
		this.moduleAcronym = moduleAcronym;
	}

	public String getPhysicalNetworkName() {
		return physicalNetworkName;
	}

	public void setPhysicalNetworkName(String physicalNetworkName) {
		this.physicalNetworkName = physicalNetworkName;
	}

    public boolean isSkipUpcomingTests() {
        return skipUpcomingTests;
    }

    public void setSkipUpcomingTests(boolean skipUpcomingTests) {
        this.skipUpcomingTests = skipUpcomingTests;
    }
}
