/*
 * Holds one session factory, built when the class loads, and gives each thread one session that
 * getSession reuses until it is closed.
 */
package com.evmeren.ami.database;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Builds the session factory from hibernate.cfg.xml once and hands each thread its own session.
 */
public class HibernateUtil {

	private static final SessionFactory sessionFactory = new Configuration().configure().buildSessionFactory();
	private static final ThreadLocal<Session> session = new ThreadLocal<Session>();

	public static Session getSession() {
		Session s = session.get();
		if (s == null || !s.isOpen()) {
			s = sessionFactory.openSession();
			session.set(s);
		}
		return s;
	}

	public static void closeSession() {
		Session s = session.get();
		// Clearing the slot first means the next getSession opens a new session even if close
		// throws.
		session.set(null);
		if (s != null && s.isOpen()) {
			s.close();
		}
	}
}
