package com.lansavio.notesapi.v1.client;

import com.lansavio.facility.ServiceErrorDto;
import com.lansavio.facility.ServiceException;

/**
 * Outcome of one Notes API call: the response value, or the service error that getValue throws.
 */
public final class ServiceResult<T> {
    private final T value;
    private final ServiceErrorDto error;

    public ServiceResult(T value, ServiceErrorDto error) {
        this.value = value;
        this.error = error;
    }

    public T getValue() throws ServiceException {
        if (error != null) {
            throw new ServiceException(error, null);
        }
        return value;
    }
}
