/*
 * Collects what one module contributed to a recording: its name, its pre- and post-trigger DTC
 * strings, its unsupported DID names and its RemoteCFRDid entries with their samples. The preamble
 * keeps a list of these as its supported modules.
 */
package com.melbevan.fdt.application.cfr.upload.remote;

import java.util.ArrayList;
import java.util.List;

public class RemoteCFRModule {

    private String module;
    private List<String> preDtcs;
    private List<String> postDtcs;
    private List<String> unsupportDids;
    private List<RemoteCFRDid> dids;

    /**
     * All four lists start empty, so the getters can be appended to at once. The setters replace
     * the stored reference instead of copying into it.
     */
    public RemoteCFRModule(){
        preDtcs = new ArrayList<>();
        postDtcs = new ArrayList<>();
        unsupportDids = new ArrayList<>();
        dids =  new ArrayList<>();
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public List<RemoteCFRDid> getDids() {
        return dids;
    }

    public void setDids(List<RemoteCFRDid> dids) {
        this.dids = dids;
    }

    public List<String> getPreDtcs() {
        return preDtcs;
    }

    public void setPreDtcs(List<String> preDtcs) {
        this.preDtcs = preDtcs;
    }

    public List<String> getPostDtcs() {
        return postDtcs;
    }

    public void setPostDtcs(List<String> postDtcs) {
        this.postDtcs = postDtcs;
    }

    public List<String> getUnsupportDids() {
        return unsupportDids;
    }

    public void setUnsupportDids(List<String> unsupportDids) {
        this.unsupportDids = unsupportDids;
    }
}
