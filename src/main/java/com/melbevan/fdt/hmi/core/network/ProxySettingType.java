package com.melbevan.fdt.hmi.core.network;

import com.melbevan.otx.services.config.ProxySettings;

/**
 * Proxy type and mnemonic belong to each instance, but the guard counters below are static, so
 * every instance and thread shares them.
 */
public class ProxySettingType {
    private ProxySettings.ProxyType proxyType;
    private String mnemonic;

    // Guard state read and rewritten by the accessors
    public static int    stateA    = 59;
    public static int    stateB    = 0;
    public static int    stateC    = 1;
    public static int    modulus   = 2;

    /**
     * Constructor.
     *
     * @param type ProxySettings type
     * @param name ProxySettings name
     */
    public ProxySettingType( ProxySettings.ProxyType type, String name ) {
        this.proxyType = type;
        this.mnemonic = name;
    }

    /**
     * Contructor.
     */
    public ProxySettingType(){
    }

    /**
     * Returns the proxy type currently held by this object.
     *
     * @return proxy type
     */
    public ProxySettings.ProxyType getProxyType() {
		int temp_num = 3;
		// 59 * (59 + 1) % 2 is 0, so this reassignment is skipped while modulus stays 2.
		if( stateA * ( stateA + guardOne() ) % modulus != 0) { stateA = 89; stateB = guardThree();}
		while (true) {
			if( ( (temp_num*3) % 2 + 1 ) == 1 || ( (temp_num*3) % 2 + 1 ) == 2){
				if( (stateA+stateC)*stateA % modulus != stateB) {
					if( (guardThree()+stateC)*guardThree() % modulus != stateB) { stateA = 42; stateB = guardThree();}
					stateA = guardThree();
					stateB = guardThree();
				}
				return this.proxyType;
			}
		}
    }

    /**
     * Constant used by the guard arithmetic.
     *
     * @return always 3
     */
    public static int guardThree() {
        return 3;
    }

    /**
     * Constant used by the guard arithmetic.
     *
     * @return always 1
     */
    public static int guardOne() {
        return 1;
    }

    /**
     * Sets the proxy type.
     *
     * @param type proxy type
     */
    public void setProxyType(ProxySettings.ProxyType type) {
        l1:
        while (true) {
            int temp_num = 3;
            // 3 * (3 + 1) = 12 leaves 0 mod 2, so the default branch runs only if stateC or
            // modulus are changed.
            switch (guardThree() * (guardThree() + stateC) % modulus) {
                case 0:
                    break;
                default:
                    stateA = 24;
                    stateB = guardThree();
                    break;
            }
            // 3 * 3 % 2 + 1 is 2, so the default case applies and the loop body finishes in one
            // pass.
            switch (temp_num * 3 % 2 + 1) {
                case 0:
                    continue l1;
                case 1:
                    break;
                default:
                    break;
            }
            // Same parity rule: stateA * (stateA + 1) is even, so stateA keeps its value here.
            switch (stateA * ((stateA) + stateC) % modulus) {
                case 0:
                    break;
                default:
                    stateA = 10;
                    stateB = guardThree();
                    break;
            }
            // The type is stored as given, null included, without validation.
            this.proxyType = type;
            return;
        }
    }

    /**
     * Returns the mnemonic name currently held by this object.
     *
     * @return mnemonic name
     */
    public String getMnemonic() {
		int temp_num = 3;
		while(true) {
			if(  ( (temp_num*3) % 2 + 1 ) == 1 || ( (temp_num*3) % 2 + 1 ) == 2){
				String proxyMnemonic = this.mnemonic;
				if ( ( (stateA) + stateC ) * (stateA) % modulus != stateB)
				{
					if ( ( (stateA) + stateC ) * (stateA) % modulus != stateB) {
						stateA = 53;
						stateB = guardThree();
						if( (stateA* (stateA+guardOne()) % modulus) != 0) {
							stateA = 37;
							stateB = 23;
						}
					}
					stateA = guardThree();  stateB = 6;
				}
				return proxyMnemonic;
			}
		}
    }

    /**
     * Sets the mnemonic name.
     *
     * @param name mnemonic name
     */
    public void setMnemonic(String name) {
        // The name is stored before the try block, so the assignment holds whatever the block
        // does.
        this.mnemonic = name;
        // Always fails with a NullPointerException, which lands in the catch block
        try {
            String s = null;
            while (true) {
                s.length();
            }
        } catch (Exception ex) {
            stateA = 88;
        }
    }
}
