package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element CmdType (the cmd type of an MDX description).
 */
public interface CmdType extends MdxObject {
}
