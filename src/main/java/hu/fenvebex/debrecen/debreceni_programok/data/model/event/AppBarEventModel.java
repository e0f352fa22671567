package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import hu.fenvebex.debrecen.debreceni_programok.enums.MenuEnums;

/**
 * Posted on the default EventBus by a screen when it opens, naming the menu item it belongs to.
 */
public class AppBarEventModel {
    private final MenuEnums menuEnums;

    public AppBarEventModel(MenuEnums menuEnums) {
        this.menuEnums = menuEnums;
    }

    public MenuEnums getMenuEnums() {
        return menuEnums;
    }
}
