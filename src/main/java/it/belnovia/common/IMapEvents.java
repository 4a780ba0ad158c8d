package it.belnovia.common;

import com.google.android.gms.maps.model.Marker;

public interface IMapEvents {
		
		/**
		 * Invocato quando viene toccato un overlay rappresentante un warning o un allarme
		 * @param p_marker
		 */
		void AlarmTappedOnMap(Marker p_marker);
		
		/**
		 * Invocato quando tutti i punti sono stati aggiunti
		 */
		void PointsAdded();
		
	}
