/*
 * Provides a toolbar toggle whose on/off state is kept under the Loop4DNextModus configuration key
 * and shown with the "4d_next.svg" icon; the caption and tooltip are both the same localized text.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

public class Loop4DNextAction extends ConfigBooleanAbstractPAction
  {
    private static final String ID = "Loop4DNext";

    public Loop4DNextAction()
      {
        // The superclass receives the configuration key, so the button state is read from and
        // written to that boolean setting.
        super(Config.impaxee.jvision.NAVIGATION.Loop4DNextModus.getKey(), "4d_next.svg");
      }

    @Override
    public String getID()
      {
        return ID;
      }

    @Override
    public String getGroupName()
      {
        return GENERAL_GROUP;
      }

    @Override
    public String getCaption()
      {
        return Messages.getString("Navigation.Loop4DNextModus");
      }

    @Override
    public String getToolTipText()
      {
        // The tooltip reuses the caption, so changing the message key changes both.
        return getCaption();
      }
  }
