/*
 * Builds a five-week strip of dates as WeekModel objects, from two weeks before the current
 * Sunday-started week to two weeks after. Each instance holds one Calendar cursor that starts on a
 * Sunday. getNextWeek reads seven days from the cursor and leaves it seven days later.
 * getPreviousWeek first steps back fourteen days, so its net move is one week back. MainWeekData
 * relies on this call order and uses two fresh instances, one for past weeks and one for future
 * weeks.
 */
package com.garlador.mall.controller;

import com.garlador.mall.model.WeekData;
import com.garlador.mall.model.WeekModel;
import com.garlador.mall.utils.FunctionUtilKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyCalenderWeek {
    /**
     * Shared cursor that every week getter moves, so what each call returns depends on the calls
     * made before it.
     */
    private Calendar calendar;
    public MyCalenderWeek() {
        calendar = Calendar.getInstance();
        // The first day is set before DAY_OF_WEEK so the cursor resolves to the Sunday that opens
        // a Sunday-to-Saturday week.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY); // Set it to Sunday
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

    }

    public String[] getCurrentWeek() {
        // Moves the cursor like getNextWeek, so it gives the current week only on a fresh
        // instance.
        return getNextWeek();
    }

    public String[] getNextWeek() {
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        String[] dates = new String[7];

        for(int i = 0; i < 7; i++) {
            dates[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }

        return dates;
    }

    public String[] getPreviousWeek() {
        // Trace: after getCurrentWeek the cursor is at day +7. Going back fourteen days reaches
        // day -7, and the seven reads return the previous week and end at day 0. A second call
        // then returns the week before that.
        calendar.add(Calendar.DATE, -14);
        return getNextWeek();
    }

    public List<WeekModel> MainWeekData() {

        MyCalenderWeek calender;
        calender = new MyCalenderWeek();
        List<WeekModel> data = new ArrayList<>();
        List<WeekData> currentWeek = new ArrayList<>();

        String[] week = calender.getCurrentWeek();
        String[] pre = calender.getPreviousWeek();
        String[] prePre = calender.getPreviousWeek();
        MyCalenderWeek calenderNext = new MyCalenderWeek();
        // Skip the current week so the following calls yield the next two weeks
        calenderNext.getNextWeek();
        String[] next = calenderNext.getNextWeek();
        String[] nextNext = calenderNext.getNextWeek();

        String strDate = FunctionUtilKt.GetCurrentDate();

        for (String item : week) {
            WeekData i = new WeekData();
            // Only the current week can mark a day as selected, and only the day whose string
            // equals today's date.
            if (item.equals(strDate)) {
                i.setIsSelected(true);
            }
            i.setIsAppointment(FunctionUtilKt.checkWeekWiseDate(item));
            i.setPosition(2);
            i.setDate(item);
            currentWeek.add(i);
        }
        WeekModel weekModel = new WeekModel();
        weekModel.setWeek(currentWeek);
        weekModel.setPosition(2);
        data.add(weekModel);

        List<WeekData> preWeek = new ArrayList<>();
        for (String item : pre) {
            WeekData i = new WeekData();
            i.setDate(item);
            i.setPosition(1);
            i.setIsAppointment(FunctionUtilKt.checkWeekWiseDate(item));
            preWeek.add(i);
        }
        WeekModel preWeekModel = new WeekModel();
        preWeekModel.setWeek(preWeek);
        preWeekModel.setPosition(1);
        // Inserting at index 0 keeps earlier weeks first, so the list ends ordered by position 0
        // to 4.
        data.add(0, preWeekModel);

        List<WeekData> prePreWeek = new ArrayList<>();
        for (String item : prePre) {
            WeekData i = new WeekData();
            i.setDate(item);
            i.setPosition(0);
            i.setIsAppointment(FunctionUtilKt.checkWeekWiseDate(item));
            prePreWeek.add(i);
        }
        WeekModel doublePreWeekModel = new WeekModel();
        doublePreWeekModel.setWeek(prePreWeek);
        doublePreWeekModel.setPosition(0);
        data.add(0, doublePreWeekModel);

        List<WeekData> nextWeek = new ArrayList<>();
        for (String item : next) {
            WeekData i = new WeekData();
            i.setDate(item);
            i.setPosition(3);
            i.setIsAppointment(FunctionUtilKt.checkWeekWiseDate(item));
            nextWeek.add(i);
        }
        WeekModel nextWeekModel = new WeekModel();
        nextWeekModel.setWeek(nextWeek);
        nextWeekModel.setPosition(3);
        data.add(nextWeekModel);

        List<WeekData> nextNextWeek = new ArrayList<>();
        for (String item : nextNext) {
            WeekData i = new WeekData();
            i.setDate(item);
            i.setPosition(4);
            i.setIsAppointment(FunctionUtilKt.checkWeekWiseDate(item));
            nextNextWeek.add(i);
        }
        WeekModel doubleNextWeekModel = new WeekModel();
        doubleNextWeekModel.setWeek(nextNextWeek);
        doubleNextWeekModel.setPosition(4);
        data.add(doubleNextWeekModel);
        return data;
    }
}
