/*
 * Declares no constants, so it has no values or behavior.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

public enum EnumDownServCommand {

    ;

}
