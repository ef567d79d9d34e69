package com.renvorio.pacs.impaxee.actions.impl;

/**
 * Base of actions that stand for a group of others.
 */
public abstract class CompoundAbstractPAction extends AbstractPAction {
}
