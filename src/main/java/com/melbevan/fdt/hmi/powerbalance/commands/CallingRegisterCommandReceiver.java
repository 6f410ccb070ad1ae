/*
 * Target of CallingRegisterCommand, which calls callRegister once per execution.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

public interface CallingRegisterCommandReceiver
{
   void callRegister();
}
