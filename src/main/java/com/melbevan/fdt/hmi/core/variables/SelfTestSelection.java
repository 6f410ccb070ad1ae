/*
 * Holds one module's self-test selection: network type, module, module identity, test and DTC IDs,
 * two string maps and the groups chosen for it. Identity is moduleName, moduleAcronym and dtcId
 * together, because equals, hashCode and compareTo use exactly those three. The same module with
 * two different DTC IDs therefore gives two distinct entries. setSystemGroups wraps each Group in
 * a GroupInfo, which resolves the module groups per section for a complex tool UID. Jackson skips
 * unknown properties when reading JSON into this class.
 */
package com.melbevan.fdt.hmi.core.variables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Section;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SelfTestSelection implements Comparable<SelfTestSelection> {

	private NetworkType networkType;
	private String moduleName;
	private String moduleAcronym;
	private String testID;
	private String dtcId;
	/**
	 * Has no setter, so callers fill it through the live map that getTestIDModule returns.
	 */
	private Map<String, String> testIDModule = new HashMap<>();
	/**
	 * setTestAndSubtestMap replaces this with the caller's map reference, so passing null makes
	 * the getter return null.
	 */
	private Map<String, String> testAndSubtestMap = new HashMap<>();
	private String systemTitle;
	private List<Group> groups = new ArrayList<>();
	private boolean collapsedVal;
	private List<ModuleGroup> moduleGroupsForSection = new ArrayList<>();
	/**
	 * Appended to by setSystemGroups and never cleared in this class.
	 */
	private List<GroupInfo> groupInfoList = new ArrayList<>();
	private boolean dataIssue = false;
	private Module module;

	public void setModule(Module module) {
		this.module = module;
	}

	public Module getModule() {
		return this.module;
	}

	public List<GroupInfo> getSystemGroups() {
		return groupInfoList;
	}

	/**
	 * Appends a GroupInfo and does not replace earlier ones. The group must be non-null because
	 * GroupInfo reads its sections at once.
	 */
	public void setSystemGroups(String complexToolUid, Group group, List<ModuleGroup> moduleGroups) {
		GroupInfo groupInfo = new GroupInfo(complexToolUid, group, moduleGroups);
		groupInfoList.add(groupInfo);
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	public Map<String, String> getTestAndSubtestMap() {
		return testAndSubtestMap;
	}

	public void setTestAndSubtestMap(Map<String, String> testAndSubtestMap) {
		this.testAndSubtestMap = testAndSubtestMap;
	}

	public boolean isCollapsedVal() {
		return collapsedVal;
	}

	public void setCollapsedVal(boolean collapsedVal) {
		this.collapsedVal = collapsedVal;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public void setSystemTitle(String systemTitle) {
		this.systemTitle = systemTitle;
	}

	public String getSystemTitle() {
		return systemTitle;
	}

	public void setModuleAcronym(String moduleAcronym) {
		this.moduleAcronym = moduleAcronym;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleAcronym() {
		return moduleAcronym;
	}

	public void setModuleGroups(List<ModuleGroup> group2Module) {
		this.moduleGroupsForSection = group2Module;
	}

	public List<ModuleGroup> getModuleGroups() {
		return moduleGroupsForSection;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The loop gives the usual 31-based hash over the three fields that equals compares, with
		// null counting as 0: 31*(31*(31+h(name))+h(acronym))+h(dtcId).
		String hashStrings[] = new String[] { moduleName, moduleAcronym, dtcId };
		int hashNumbers[] = new int[hashStrings.length];
		for (int i = 0; i < hashStrings.length; i++) {
			if (hashStrings[i] != null) {
				hashNumbers[i] = hashStrings[i].hashCode();
			} else {
				hashNumbers[i] = 0;
			}
			result = prime * result + hashNumbers[i];
		}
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		SelfTestSelection other = (SelfTestSelection) obj;
		if (moduleName == null) {
			if (other.moduleName != null) {
				return false;
			}
		} else if (!moduleName.equals(other.moduleName)) {
			return false;
		}
		if (moduleAcronym == null) {
			if (other.moduleAcronym != null) {
				return false;
			}
		} else if (!moduleAcronym.equals(other.moduleAcronym)) {
			return false;
		}
		if (dtcId == null) {
			if (other.dtcId != null) {
				return false;
			}
		} else if (!dtcId.equals(other.dtcId)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(SelfTestSelection selfTestSelection) {
		// Ties are broken in order: name, then acronym, then DTC ID. Example: two "PCM"/"PCM"
		// selections with DTC IDs "A1" and "B2" differ only at the last step, and "A1" sorts
		// first.
		int result = compareNullable(moduleName, selfTestSelection.moduleName);
		if (result == 0) {
			result = compareNullable(moduleAcronym, selfTestSelection.moduleAcronym);
		}
		if (result == 0) {
			result = compareNullable(dtcId, selfTestSelection.dtcId);
		}
		return result;
	}

	/**
	 * Null sorts before any non-null and two nulls tie. Otherwise this is String's case-sensitive
	 * order.
	 */
	private static int compareNullable(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	public String getTestID() {
		// Stores an empty string for a null testID, so the getter never returns null.
		if (testID == null) {
			testID = "";
		}
		return testID;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public Map<String, String> getTestIDModule() {
		return testIDModule;
	}

	public void setDataIssue(boolean value) {
		this.dataIssue = value;
	}

	public boolean getDataIssue() {
		return dataIssue;
	}

	public String getDtcId() {
		return dtcId;
	}

	public void setDtcId(String id) {
		this.dtcId = id;
	}
	
	static class GroupInfo {
		private Group group;
		private List<ModuleGroup> moduleGroups;
		private List<SectionInfo> sectionInfo = new ArrayList<>();
		private String complexToolUID;
		
		public GroupInfo(String complexToolUID, Group group, List<ModuleGroup> moduleGroups) {
			this.group = group;
			this.moduleGroups = moduleGroups;
			this.complexToolUID = complexToolUID;
			// The unchecked double cast lets a non-Section element throw ClassCastException here.
			// Sections are read only once, at construction.
			for (Section section : (List<Section>) (List) group.getSections()) {
				List<ModuleGroup> modGroups = section.getModuleGroups(complexToolUID);
				sectionInfo.add(new SectionInfo(section, modGroups));
			}
		}
		
		public Group getGroup() {
			return group;
		}
		
		public List<ModuleGroup> getModuleGroups() {
			return moduleGroups;
		}
		
		public String getComplexToolUid() {
			return complexToolUID;	
		}
		
		public List<SectionInfo> getSectionInfo() {
			return sectionInfo;
		}
	}
	
	/**
	 * Pairs a section with the module groups it reported for the complex tool UID, both stored as
	 * given.
	 */
	static class SectionInfo {
		private Section section;
		private List<ModuleGroup> moduleGroups;
		
		public SectionInfo(Section section, List<ModuleGroup> moduleGroups) {
			this.section = section;
			this.moduleGroups = moduleGroups;
		}
		
		public Section getSection() {
			return section;
		}
		
		public List<ModuleGroup> getModuleGroups() {
			return moduleGroups;
		}
	}
}
