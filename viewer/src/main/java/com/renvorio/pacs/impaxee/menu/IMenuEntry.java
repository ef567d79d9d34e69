package com.renvorio.pacs.impaxee.menu;

/**
 * An entry of a menu that a renderer offers.
 */
public interface IMenuEntry {
}
