/*
 * Contract for querying the box's module register: timestamp, module count and status, enable
 * state, and clip properties. The queries may block and can throw IOException or
 * InterruptedException; initBackend and getClipProperty declare neither.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;

/**
 * The box's function register, as FunctionRegisterApi uses it (implemented by
 * FunctionRegisterImpl).
 */
public interface ModuleManager {

    void initBackend();

    long getTimestamp() throws IOException, InterruptedException;

    int getModuleStatus(FunctionRegisterApi.IStModuleManager.STModuleType m) throws IOException, InterruptedException;

    FunctionRegisterApi.ClipPropertyBean getClipProperty();

    int getModuleCount() throws IOException, InterruptedException;

    boolean isModuleEnabled(int enable) throws IOException, InterruptedException;
}
