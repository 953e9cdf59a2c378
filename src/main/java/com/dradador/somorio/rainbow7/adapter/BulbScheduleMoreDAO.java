/*
 * Names DAOSchedule as the item type of the schedule-list adapter and adds no members.
 */
package com.dradador.somorio.rainbow7.adapter;

import com.dradador.somorio.rainbow7.data.DAOSchedule;

public class BulbScheduleMoreDAO extends DAOSchedule{
}
