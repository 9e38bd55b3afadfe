package com.solvolio.digitallibrary;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvolio.utility.data.IConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out connections to the database of an open helper. Closing the provider closes the
 * connections it handed out that are still open; the helper itself stays open.
 */
public final class ConnectorProvider {
    private final SQLiteOpenHelper m_helper;
    private final List<Connector> m_connectors = new ArrayList<>();
    private boolean m_closed;

    public ConnectorProvider(SQLiteOpenHelper helper) {
        m_helper = helper;
    }

    public synchronized IConnector createConnector() {
        if (m_closed) {
            throw new IllegalStateException();
        }

        Connector connector = new Connector();
        m_connectors.add(connector);
        return connector;
    }

    public synchronized void close() {
        for (Connector connector : new ArrayList<>(m_connectors)) {
            connector.close();
        }
        m_closed = true;
    }

    private final class Connector implements IConnector {
        private boolean m_connectorClosed;

        @Override
        public SQLiteDatabase getConnection() {
            synchronized (ConnectorProvider.this) {
                if (m_connectorClosed) {
                    throw new IllegalStateException();
                }
                return m_helper.getWritableDatabase();
            }
        }

        @Override
        public void close() {
            synchronized (ConnectorProvider.this) {
                m_connectorClosed = true;
                m_connectors.remove(this);
            }
        }
    }
}
