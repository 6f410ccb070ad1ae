/*
 * Prepares a DieselHpftImpl for the high-pressure fuel test on one module. It first probes DID
 * 0xFD94 and records whether the read succeeded. It then fills in the logic mode, the diesel
 * program, and either the build/drop limits or an offboard table. These values come from system
 * properties when the override property is true, and from module parameters otherwise. If the
 * override is off and the module gives an empty logic value, it logs errors and shows a popup.
 * Results are written into the shared impl, not returned.
 */
package com.melbevan.fdt.application.dieselhpft.common;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.application.dieselhpft.systemselect.SystemSelect;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPParameterSelectValue {
    private static final transient Logger LOG = LoggerFactory.getLogger(HPParameterSelectValue.class);
    private SystemSelect systemSelect = null;
    private DieselHpftImpl hpImpl = null;
    /**
     * Compared case-sensitively with the logic value, so any other value, "offboard" included,
     * takes the table branch.
     */
    static final String HP_ROUTINE_ONBOARD="onboard";


    public HPParameterSelectValue(SystemSelect systemSelect) {
        this.systemSelect = systemSelect;
        // The impl comes from the SystemSelect, so a null argument fails here.
        this.hpImpl = systemSelect.getDieselHPFT();
    }

    /**
     * getParameterValueForId(Module) and didCheck read hpImpl, which either constructor sets.
     */
    public HPParameterSelectValue(DieselHpftImpl hpImpl) {
        this.hpImpl = hpImpl;
    }

    /**
     * Always returns true, and neither argument is read or changed.
     */
    public boolean getParameterValueForId(Module module, DieselHpftImpl dieselHPImpl) {
        boolean didCheckNeeded = true;
        return didCheckNeeded;
    }
//Parameter check for MML and Read Did FD94
    public void getParameterValueForId(Module module) {
        // Set before the probe so that the emptiness test in the else-if below sees the module's
        // value, not a stale one.
        hpImpl.setHpftLogic(CommonParamUtils.getModuleParameter(module, "diesel.hpft.logic"));
        try {
            LOG.info("Read 0xFD94");
            // Only whether this throws matters; the read value is discarded. Any exception other
            // than FdtCommsException propagates, and then nothing further is configured.
            hpImpl.readDid(0xFD94);
            hpImpl.setFD94Support(true);
            LOG.info("FD94 Supported");
        } catch (FdtCommsException e) {
            AuthorLogUtil.createAuthorLogInfo(hpImpl.getApplication(), "No 0xFD94 detected");
            hpImpl.setFD94Support(false);
            LOG.info("FD94 Unsupported");
        }
        // parseBoolean is true only for "true" in any case, and an unset property defaults to
        // "false", so the override is opt-in.
        if (Boolean.parseBoolean(System.getProperty("diesel.hpft.override", "false"))) {
            LOG.info("Override HP Diesel format");
            // Replaces the module's logic value set earlier with the property's value, whatever
            // the module held.
            hpImpl.setHpftLogic(System.getProperty("diesel.hpft.logic"));
            hpImpl.setDieselProgram(System.getProperty("diesel.program"));
            LOG.info("diesel.program: " + System.getProperty("diesel.program"));
            // Applied after the property values, so a fake connection always wins and the onboard
            // branch below is skipped.
            if (Boolean.parseBoolean(System.getProperty("fake.connection", "false"))) {
                hpImpl.setHpftLogic("offboard");
                hpImpl.setDieselProgram("transit");
            }
            // For example, logic "onboard" sets BD1 to BD4 and D5. Logic "Onboard" or "offboard"
            // sets only the table, because equals is exact.
            if(hpImpl.getHpftLogicVal().equals(HP_ROUTINE_ONBOARD)){
                // Onboard routine has Build/Drop(BD) max limits
                LOG.info("Set Build/Drop logic input for Onboard Routine only");
                hpImpl.setHpftBD1(System.getProperty("diesel.hpft.bd1"));
                LOG.info("diesel.hpft.bd1: " + System.getProperty("diesel.hpft.bd1"));
                hpImpl.setHpftBD2(System.getProperty("diesel.hpft.bd2"));
                LOG.info("diesel.hpft.bd2: " + System.getProperty("diesel.hpft.bd2"));
                hpImpl.setHpftBD3(System.getProperty("diesel.hpft.bd3"));
                LOG.info("diesel.hpft.bd3: " + System.getProperty("diesel.hpft.bd3"));
                hpImpl.setHpftBD4(System.getProperty("diesel.hpft.bd4"));
                LOG.info("diesel.hpft.bd4: " + System.getProperty("diesel.hpft.bd4"));
                hpImpl.setHpftD5(System.getProperty("diesel.hpft.d5"));
                LOG.info("diesel.hpft.d5: " + System.getProperty("diesel.hpft.d5"));
            }
            else{
                // Offboard routine has lookup table for all build/drop limits.
                LOG.info("Set max limit offboard logic");
                // Every build/drop limit for offboard comes from this one property, not from
                // separate values.
                hpImpl.setOffboardTable(System.getProperty("diesel.manual"));
            }
        } else if (!hpImpl.getHpftLogicVal().equals("")) {
            LOG.info("We are getting things from MML");
            // Reads the same parameter that was already stored at the start; each log line below
            // also queries the module again.
            hpImpl.setHpftLogic(CommonParamUtils.getModuleParameter(module,"diesel.hpft.logic"));
            hpImpl.setDieselProgram(CommonParamUtils.getModuleParameter(module, "diesel.program"));
            LOG.info("diesel.program: " + CommonParamUtils.getModuleParameter(module, "diesel.program"));
            // Same forcing as in the override branch: offboard logic with the transit program.
            if (Boolean.parseBoolean(System.getProperty("fake.connection", "false"))) {
                hpImpl.setHpftLogic("offboard");
                hpImpl.setDieselProgram("transit");
            }
            if(hpImpl.getHpftLogicVal().equals(HP_ROUTINE_ONBOARD)){
                // Onboard routine has Build/Drop(BD) max limits
                LOG.info("Set Build/Drop logic input for Onboard Routine only");
                hpImpl.setHpftBD1(CommonParamUtils.getModuleParameter(module, "diesel.hpft.bd1"));
                LOG.info("diesel.hpft.bd1: " + CommonParamUtils.getModuleParameter(module,"diesel.hpft.bd1"));
                hpImpl.setHpftBD2(CommonParamUtils.getModuleParameter(module,"diesel.hpft.bd2"));
                LOG.info("diesel.hpft.bd2: " + CommonParamUtils.getModuleParameter(module,"diesel.hpft.bd2"));
                hpImpl.setHpftBD3(CommonParamUtils.getModuleParameter(module, "diesel.hpft.bd3"));
                LOG.info("diesel.hpft.bd3: " + CommonParamUtils.getModuleParameter(module,"diesel.hpft.bd3"));
                hpImpl.setHpftBD4(CommonParamUtils.getModuleParameter(module,"diesel.hpft.bd4"));
                LOG.info("diesel.hpft.bd4: " + CommonParamUtils.getModuleParameter(module,"diesel.hpft.bd4"));
                hpImpl.setHpftD5(CommonParamUtils.getModuleParameter(module,"diesel.hpft.d5"));
                LOG.info("diesel.hpft.d5: " + CommonParamUtils.getModuleParameter(module,"diesel.hpft.d5"));
            }
            else{
                // Offboard routine has lookup table for all build/drop limits.
                LOG.info("Set max limit offboard logic");
                hpImpl.setOffboardTable(CommonParamUtils.getModuleParameter(module,"diesel.manual"));
            }
        } else {
            LOG.info("MML not set");
            // Built only as a payload for the two log calls and never thrown. The method returns
            // normally, leaving the impl with the empty logic value and the FD94 flag already set.
            Exception logEx = new Exception("Empty MML values");
            AuthorLogUtil.createAuthorErrorLogSnapshot(hpImpl.getApplication(),"MML values not configured",logEx);
            AuthorLogUtil.storeApplicationError(hpImpl.getApplication(),logEx, ApplicationState.APP_ERROR, Severity.HIGH,ApplicationStateSubtype.MML);
            LOG.info("MML empty values logged in createAuthorError and StoreApplicationError in HPParameterSelectValue class");
            final String[] messages = {"feedback.concern.dialogue1"};
            // The arguments are message keys for the title, body lines and button, not literal
            // text.
            SimplePopupRunnable.showPopup("workflow.notavailable", messages, "fdt.close");
            LOG.error("HP Diesel Logic Not Specified");
        }
    }

    /**
     * Repeats only the FD94 probe from getParameterValueForId, without the author log entry on
     * failure, and leaves the other settings untouched.
     */
    public void didCheck() {
        try {
            LOG.info("Read 0xFD94");
            hpImpl.readDid(0xFD94);
            hpImpl.setFD94Support(true);
            LOG.info("FD94 Supported");
        } catch (FdtCommsException e) {
            hpImpl.setFD94Support(false);
            LOG.info("FD94 Unsupported");
        }
    }
}
