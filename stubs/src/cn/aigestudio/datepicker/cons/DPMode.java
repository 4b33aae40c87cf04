// Stand-in for the AigeStudio DatePicker library's DPMode: only the members this app calls.
package cn.aigestudio.datepicker.cons;

/**
 * How a DatePicker reacts to taps. SINGLE: a tap selects that one day and reports it.
 */
public enum DPMode {
    SINGLE
}
