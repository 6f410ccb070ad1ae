/*
 * Holds one module's data-logger selection: module identity, test ID, tab, title, collapse flag, a
 * data-issue flag and the groups chosen for it. Identity is the pair moduleName and moduleAcronym
 * alone. equals, hashCode and compareTo read only those two, so selections that differ in groups
 * or tab still count as the same entry in sets, maps and sorted collections. setSystemGroups
 * builds the group detail: it wraps each Group in a GroupInfo, which resolves a SectionInfo for
 * every section of that group against a complex tool UID.
 */
package com.melbevan.fdt.hmi.core.variables;

import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Section;

import java.util.ArrayList;
import java.util.List;

public class DataLoggerSelection implements Comparable<DataLoggerSelection> {
    private String moduleName;
    private String moduleAcronym;
    private String testID;
    private String tab;
    private String systemTitle;
    /**
     * Starts empty. setGroups replaces the reference with the caller's list, and getGroups hands
     * out that same list, so changes made through either side are seen by both.
     */
    private List<Group> groups = new ArrayList<Group> ();
    private boolean collapsedVal;
    private List<ModuleGroup> moduleGroupsForSection = new ArrayList<ModuleGroup>();
    /**
     * Only grows: each setSystemGroups call appends, and nothing in this class removes entries.
     */
    private List<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    private boolean dataIssue = false;

    public String getTab() {
        return this.tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setDataIssue(boolean value) {
        this.dataIssue = value;
    }

    public boolean getDataIssue() {
        return dataIssue;
    }


    public void setModuleAcronym(String moduleAcronym)  {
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

    public String getTestID() {
        // A null testID is replaced by an empty string and stored, so this getter never returns
        // null.
        if (testID == null) {
            testID = "";
        }
        return testID;
    }

    public void setTestID(String testID) {
        this.testID = testID;
    }

    public List<GroupInfo> getSystemGroups() {
        return groupInfoList;
    }

    /**
     * Despite the setter name, this appends a new GroupInfo and does not replace the list, so the
     * same group passed twice gives two entries. The group must be non-null because GroupInfo
     * reads its sections at once.
     */
    public void setSystemGroups(String complexToolUid, Group group, List<ModuleGroup> moduleGroups) {
        GroupInfo groupInfo = new GroupInfo(complexToolUid, group, moduleGroups);
        groupInfoList.add(groupInfo);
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

    public void setModuleGroups(List<ModuleGroup> group2Module) {
        moduleGroupsForSection = group2Module;
    }

    public List<ModuleGroup> getModuleGroups() {
        return moduleGroupsForSection;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, with null counting as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
        result = prime * result + ((moduleAcronym == null) ? 0 : moduleAcronym.hashCode());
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
        DataLoggerSelection other = (DataLoggerSelection)obj;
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
        return true;
    }

    /**
     * compares this object with specified object.
     * @return 0 if the modules are the same
     */
    @Override
    public int compareTo(DataLoggerSelection selectedModule) {
        // Orders by moduleName and uses moduleAcronym only when the names tie. Example: ("ABS",
        // null) against ("ABS", "ABC") gives 0 on the names, then null against non-null gives -1,
        // so the first sorts ahead.
        int result = compareNullable(moduleName, selectedModule.moduleName);
        return result != 0 ? result : compareNullable(moduleAcronym, selectedModule.moduleAcronym);
    }

    /**
     * Null sorts before any non-null string and two nulls tie. Otherwise this is String's
     * case-sensitive order, so "abs" sorts after "ABS".
     */
    private static int compareNullable(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
    
    static class GroupInfo {
        private Group group;
        private List<ModuleGroup> moduleGroups;
        private List<SectionInfo> sectionInfo = new ArrayList<SectionInfo>();
        private String complexToolUID;
        
        public GroupInfo(String complexToolUID, Group group, List<ModuleGroup> moduleGroups) {
            this.group = group;
            this.moduleGroups = moduleGroups;
            this.complexToolUID = complexToolUID;
            // The double cast turns the list that getSections returns into a List<Section> without
            // a compile-time check, so an element that is not a Section would throw
            // ClassCastException here. Sections are read only once, in the constructor.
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
