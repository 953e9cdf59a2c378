/*
 * Enumerates two constants, each pairing the DAOService class with a display name string.
 */
package com.dradador.service.data;

public enum GDAOService {
    Rainbow7(DAOService.class, "Rainbow7"),
    RGBLightOne(DAOService.class, "RGBLightOne");


    final Class daoService;
    /**
     * Kept apart from Enum.name(), though for both constants it equals the identifier.
     */
    final String name;

    GDAOService(Class daoService, String name) {
        this.daoService = daoService;
        this.name = name;
    }


    public Class getDaoService() {
        return daoService;
    }

    public String getName() {
        return name;
    }


}
