/*
 * Holds fixed lookup data as static members: int arrays of large integer ids, plus plain int
 * constants that name positions inside them. The int constants are compile-time constants, so any
 * class that uses one copies the literal into its own compiled code. The arrays are built once by
 * the static block below, when the class is first initialized. A caller picks an array and a
 * position constant and reads the element there. Nothing in the class checks that the pair fits,
 * so a wrong pairing shows up only at the caller, as an unexpected value or an
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

// Attribute id arrays and index constants into those arrays.
public final class ResourceIds {
    /**
     * Each int field with a literal initializer is a compile-time constant. A class reading RES_A0
     * compiles the number 31 straight into itself and does not trigger this class's
     * initialization. After a value here is changed, every class that uses it must be recompiled,
     * or it keeps the old number. A position constant is only usable with an array longer than its
     * value: 31 needs at least 32 entries, as in the 41-entry RES_ARR_V, where it reads the 32nd
     * element.
     */
    public static final int RES_A0 = 31;
    public static final int RES_A1 = 0;
    public static final int RES_A2 = 8;
    public static final int RES_A4 = 12;
    /**
     * Each array field is final, so its reference cannot be reassigned after the static block, but
     * its elements stay writable from any code. Every reader shares the one array object, so a
     * write through one reference is seen by all later reads. A static final field must be
     * definitely assigned exactly once in the static initializer, so declaring a new array here
     * without assigning it below fails to compile.
     */
    public static final int[] RES_ARR_A;
    public static final int[] RES_ARR_A3;
    public static final int[] RES_ARR_B;
    public static final int[] RES_ARR_B3;
    public static final int[] RES_ARR_C;
    public static final int[] RES_ARR_C2;
    public static final int[] RES_ARR_C3;
    public static final int[] RES_ARR_C4;
    public static final int[] RES_ARR_D;
    public static final int[] RES_ARR_D1;
    public static final int[] RES_ARR_D3;
    public static final int[] RES_ARR_E;
    public static final int[] RES_ARR_E1;
    public static final int[] RES_ARR_E3;
    public static final int[] RES_ARR_E4;
    public static final int[] RES_ARR_F;
    public static final int[] RES_ARR_F1;
    public static final int[] RES_ARR_F3;
    public static final int[] RES_ARR_G1;
    public static final int[] RES_ARR_H1;
    public static final int[] RES_ARR_H3;
    public static final int[] RES_ARR_I1;
    public static final int[] RES_ARR_J0;
    public static final int[] RES_ARR_J1;
    public static final int[] RES_ARR_J3;
    public static final int[] RES_ARR_K1;
    public static final int[] RES_ARR_K2;
    public static final int[] RES_ARR_K3;
    public static final int[] RES_ARR_L1;
    public static final int[] RES_ARR_N1;
    public static final int[] RES_ARR_N2;
    public static final int[] RES_ARR_N5;
    public static final int[] RES_ARR_Q2;
    public static final int[] RES_ARR_R0;
    public static final int[] RES_ARR_R5;
    public static final int[] RES_ARR_S;
    public static final int[] RES_ARR_S0;
    public static final int[] RES_ARR_S5;
    public static final int[] RES_ARR_T;
    public static final int[] RES_ARR_T0;
    public static final int[] RES_ARR_T2;
    public static final int[] RES_ARR_T5;
    public static final int[] RES_ARR_U0;
    public static final int[] RES_ARR_U5;
    public static final int[] RES_ARR_V;
    public static final int[] RES_ARR_V0;
    public static final int[] RES_ARR_V3;
    public static final int[] RES_ARR_V5;
    public static final int[] RES_ARR_W0;
    public static final int[] RES_ARR_W2;
    public static final int[] RES_ARR_W3;
    public static final int[] RES_ARR_W5;
    public static final int[] RES_ARR_X0;
    public static final int[] RES_ARR_X3;
    public static final int[] RES_ARR_Y0;
    public static final int[] RES_ARR_Y3;
    public static final int[] RES_ARR_Z0;
    public static final int[] RES_ARR_a;
    public static final int[] RES_ARR_a3;
    public static final int[] RES_ARR_b;
    public static final int[] RES_ARR_b3;
    public static final int[] RES_ARR_c;
    public static final int[] RES_ARR_c1;
    public static final int[] RES_ARR_c3;
    public static final int[] RES_ARR_d;
    public static final int[] RES_ARR_d3;
    public static final int[] RES_ARR_e;
    public static final int[] RES_ARR_f;
    public static final int[] RES_ARR_g;
    public static final int[] RES_ARR_h;
    public static final int[] RES_ARR_h2;
    public static final int[] RES_ARR_h4;
    public static final int[] RES_ARR_i;
    public static final int[] RES_ARR_i2;
    public static final int[] RES_ARR_i4;
    public static final int[] RES_ARR_j;
    public static final int[] RES_ARR_j4;
    public static final int[] RES_ARR_k;
    public static final int[] RES_ARR_k4;
    public static final int[] RES_ARR_l4;
    public static final int[] RES_ARR_m4;
    public static final int[] RES_ARR_n4;
    public static final int[] RES_ARR_o4;
    public static final int[] RES_ARR_r2;
    public static final int[] RES_ARR_s1;
    public static final int[] RES_ARR_t;
    public static final int[] RES_ARR_u;
    public static final int[] RES_ARR_u1;
    public static final int[] RES_ARR_x;
    public static final int[] RES_ARR_x1;
    public static final int[] RES_ARR_y;
    public static final int[] RES_ARR_y1;
    public static final int[] RES_ARR_z;
    public static final int[] RES_ARR_z1;
    public static final int[] RES_ARR_z3;
    /**
     * Constant values repeat freely across the class: RES_D2, RES_D4, RES_F4 and RES_G are all 0,
     * and RES_A2 and RES_I2 are both 8. A value alone therefore does not tell which array a
     * constant belongs to, and nothing in this class records that pairing.
     */
    public static final int RES_A5 = 47;
    public static final int RES_B0 = 32;
    public static final int RES_B1 = 1;
    public static final int RES_B2 = 9;
    public static final int RES_B4 = 14;
    public static final int RES_B5 = 48;
    public static final int RES_C0 = 33;
    public static final int RES_C1 = 2;
    public static final int RES_C5 = 49;
    public static final int RES_D0 = 34;
    public static final int RES_D2 = 0;
    public static final int RES_D4 = 0;
    public static final int RES_D5 = 50;
    public static final int RES_E0 = 35;
    public static final int RES_E2 = 1;
    public static final int RES_E5 = 51;
    public static final int RES_F0 = 36;
    public static final int RES_F2 = 2;
    public static final int RES_F4 = 0;
    public static final int RES_F5 = 54;
    public static final int RES_G = 0;
    public static final int RES_G0 = 38;
    public static final int RES_G2 = 3;
    public static final int RES_G3 = 0;
    public static final int RES_G4 = 1;
    public static final int RES_G5 = 55;
    public static final int RES_H = 1;
    public static final int RES_H0 = 39;
    public static final int RES_H2 = 4;
    public static final int RES_H4 = 2;
    public static final int RES_H5 = 56;
    public static final int RES_I = 2;
    /**
     * Worked bound: 40 is the last valid position of an array with exactly 41 entries, such as
     * RES_ARR_V, whose positions run 0 to 40. In any shorter array, reading position 40 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int RES_I0 = 40;
    public static final int RES_I2 = 8;
    public static final int RES_I3 = 0;
    public static final int RES_I4 = 3;
    public static final int RES_I5 = 57;
    public static final int RES_J = 3;
    public static final int RES_J2 = 9;
    public static final int RES_J4 = 4;
    public static final int RES_J5 = 58;
    public static final int RES_K = 4;
    public static final int RES_K0 = 0;
    public static final int RES_K4 = 5;
    public static final int RES_K5 = 59;
    public static final int RES_L = 5;
    public static final int RES_L0 = 1;
    public static final int RES_L2 = 0;
    public static final int RES_L3 = 0;
    public static final int RES_L4 = 6;
    public static final int RES_L5 = 60;
    public static final int RES_M = 6;
    public static final int RES_M0 = 2;
    public static final int RES_M1 = 0;
    public static final int RES_M2 = 1;
    public static final int RES_M3 = 1;
    public static final int RES_M4 = 7;
    public static final int RES_M5 = 61;
    public static final int RES_N = 7;
    public static final int RES_N0 = 3;
    public static final int RES_N3 = 2;
    public static final int RES_N4 = 8;
    public static final int RES_O = 8;
    public static final int RES_O0 = 4;
    public static final int RES_O1 = 0;
    public static final int RES_O2 = 0;
    public static final int RES_O3 = 3;
    public static final int RES_O4 = 9;
    public static final int RES_O5 = 0;
    public static final int RES_P = 9;
    public static final int RES_P0 = 5;
    public static final int RES_P1 = 1;
    public static final int RES_P2 = 1;
    public static final int RES_P3 = 4;
    public static final int RES_P4 = 10;
    public static final int RES_P5 = 1;
    public static final int RES_Q = 10;
    public static final int RES_Q0 = 6;
    public static final int RES_Q1 = 2;
    public static final int RES_Q3 = 5;
    public static final int RES_Q4 = 11;
    public static final int RES_Q5 = 2;
    public static final int RES_R = 11;
    public static final int RES_R1 = 3;
    public static final int RES_R2 = 0;
    public static final int RES_R3 = 6;
    public static final int RES_R4 = 12;
    public static final int RES_S1 = 4;
    public static final int RES_S2 = 1;
    public static final int RES_S3 = 7;
    public static final int RES_S4 = 13;
    public static final int RES_T1 = 5;
    public static final int RES_T3 = 8;
    public static final int RES_T4 = 14;
    public static final int RES_U = 3;
    public static final int RES_U1 = 6;
    public static final int RES_U2 = 0;
    public static final int RES_U3 = 9;
    public static final int RES_U4 = 15;
    public static final int RES_V1 = 7;
    public static final int RES_V2 = 1;
    public static final int RES_V4 = 16;
    /**
     * Constants are not declared in position order: RES_W, RES_X, RES_Y and RES_Z hold 0, 2, 3 and
     * 4, while RES_U, declared earlier, also holds 3. The order of lines in the file says nothing
     * about the order of positions.
     */
    public static final int RES_W = 0;
    public static final int RES_W1 = 8;
    public static final int RES_W4 = 17;
    public static final int RES_X = 2;
    public static final int RES_X1 = 9;
    public static final int RES_X2 = 0;
    public static final int RES_X4 = 18;
    public static final int RES_Y = 3;
    public static final int RES_Y1 = 10;
    public static final int RES_Y2 = 1;
    public static final int RES_Y4 = 19;
    public static final int RES_Z = 4;
    public static final int RES_Z1 = 11;
    public static final int RES_Z2 = 2;
    public static final int RES_Z3 = 0;
    public static final int RES_Z4 = 20;
    public static final int RES_a0 = 5;
    public static final int RES_a1 = 0;
    public static final int RES_a2 = 12;
    public static final int RES_a4 = 1;
    public static final int RES_a5 = 21;
    public static final int RES_b0 = 6;
    public static final int RES_b1 = 1;
    public static final int RES_b2 = 13;
    public static final int RES_b4 = 2;
    public static final int RES_b5 = 22;
    public static final int RES_c0 = 7;
    public static final int RES_c2 = 14;
    public static final int RES_c4 = 3;
    public static final int RES_c5 = 23;
    public static final int RES_d0 = 8;
    public static final int RES_d1 = 0;
    public static final int RES_d2 = 15;
    public static final int RES_d4 = 4;
    public static final int RES_d5 = 24;
    public static final int RES_e0 = 9;
    public static final int RES_e1 = 1;
    public static final int RES_e2 = 16;
    public static final int RES_e3 = 0;
    public static final int RES_e4 = 5;
    public static final int RES_e5 = 25;
    public static final int RES_f0 = 10;
    public static final int RES_f1 = 2;
    public static final int RES_f2 = 19;
    public static final int RES_f3 = 1;
    public static final int RES_f4 = 6;
    public static final int RES_f5 = 26;
    public static final int RES_g0 = 11;
    public static final int RES_g1 = 3;
    public static final int RES_g2 = 20;
    public static final int RES_g3 = 2;
    public static final int RES_g4 = 7;
    public static final int RES_g5 = 27;
    public static final int RES_h0 = 12;
    public static final int RES_h1 = 4;
    public static final int RES_h3 = 3;
    public static final int RES_h5 = 28;
    public static final int RES_i0 = 13;
    public static final int RES_i1 = 5;
    public static final int RES_i3 = 4;
    public static final int RES_i5 = 29;
    public static final int RES_j0 = 14;
    public static final int RES_j1 = 6;
    public static final int RES_j2 = 1;
    public static final int RES_j3 = 5;
    public static final int RES_j5 = 30;
    public static final int RES_k0 = 15;
    public static final int RES_k1 = 7;
    public static final int RES_k2 = 2;
    public static final int RES_k3 = 6;
    public static final int RES_k5 = 31;
    public static final int RES_l = 0;
    public static final int RES_l0 = 16;
    public static final int RES_l1 = 8;
    public static final int RES_l2 = 3;
    public static final int RES_l3 = 7;
    public static final int RES_l5 = 32;
    public static final int RES_m = 1;
    public static final int RES_m0 = 17;
    public static final int RES_m1 = 9;
    public static final int RES_m2 = 4;
    public static final int RES_m3 = 8;
    public static final int RES_m5 = 33;
    public static final int RES_n = 2;
    public static final int RES_n0 = 18;
    public static final int RES_n1 = 10;
    public static final int RES_n2 = 5;
    public static final int RES_n3 = 9;
    public static final int RES_n5 = 34;
    public static final int RES_o = 3;
    public static final int RES_o0 = 19;
    public static final int RES_o1 = 11;
    public static final int RES_o2 = 6;
    public static final int RES_o3 = 10;
    public static final int RES_o5 = 35;
    public static final int RES_p = 4;
    public static final int RES_p0 = 20;
    public static final int RES_p1 = 12;
    public static final int RES_p2 = 7;
    public static final int RES_p3 = 11;
    public static final int RES_p4 = 0;
    public static final int RES_p5 = 36;
    public static final int RES_q = 5;
    public static final int RES_q0 = 21;
    public static final int RES_q1 = 15;
    public static final int RES_q2 = 8;
    public static final int RES_q3 = 12;
    public static final int RES_q4 = 1;
    public static final int RES_q5 = 37;
    public static final int RES_r = 6;
    public static final int RES_r0 = 22;
    public static final int RES_r1 = 16;
    public static final int RES_r3 = 13;
    public static final int RES_r4 = 2;
    public static final int RES_r5 = 38;
    public static final int RES_s = 7;
    public static final int RES_s0 = 23;
    public static final int RES_s2 = 0;
    public static final int RES_s3 = 14;
    public static final int RES_s4 = 3;
    public static final int RES_s5 = 39;
    public static final int RES_t0 = 24;
    public static final int RES_t1 = 0;
    public static final int RES_t2 = 1;
    public static final int RES_t3 = 15;
    public static final int RES_t4 = 4;
    public static final int RES_t5 = 40;
    public static final int RES_u0 = 25;
    public static final int RES_u2 = 2;
    public static final int RES_u3 = 16;
    public static final int RES_u4 = 5;
    public static final int RES_u5 = 41;
    public static final int RES_v = 0;
    public static final int RES_v0 = 26;
    public static final int RES_v1 = 0;
    public static final int RES_v2 = 3;
    public static final int RES_v3 = 17;
    public static final int RES_v4 = 6;
    public static final int RES_v5 = 42;
    public static final int RES_w = 1;
    public static final int RES_w0 = 27;
    public static final int RES_w1 = 1;
    public static final int RES_w2 = 4;
    public static final int RES_w3 = 18;
    public static final int RES_w4 = 7;
    public static final int RES_w5 = 43;
    public static final int RES_x0 = 28;
    public static final int RES_x2 = 5;
    public static final int RES_x3 = 19;
    public static final int RES_x4 = 8;
    public static final int RES_x5 = 44;
    public static final int RES_y0 = 29;
    public static final int RES_y2 = 6;
    public static final int RES_y3 = 20;
    public static final int RES_y4 = 9;
    public static final int RES_y5 = 45;
    public static final int RES_z0 = 30;
    public static final int RES_z2 = 7;
    public static final int RES_z4 = 10;
    public static final int RES_z5 = 46;

    static {
        // The static block runs once, when the class is first initialized, and assigns every array
        // before any other class can read one. Each statement builds a new array from literals and
        // reads no other field, so the statements can be reordered without changing any result.
        // Within every array the values are strictly ascending with no repeats. Inserting a value
        // in order shifts each later entry up by one, so any position constant at or past the
        // insertion point would then read a different element.
        RES_ARR_a = new int[]{2130968641, 2130968648, 2130968649, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968834, 2130968860, 2130968861, 2130968887, 2130968981, 2130968987, 2130968994, 2130968995, 2130968998, 2130969018, 2130969038, 2130969148, 2130969204, 2130969253, 2130969283, 2130969284, 2130969375, 2130969378, 2130969472, 2130969482};
        // Single-entry array: only position 0 is valid. Its value 16842931 also sits at position 0
        // of RES_ARR_W0 and RES_ARR_H1, but each of the three is a separate array object.
        RES_ARR_b = new int[]{16842931};
        // Another one-entry array. Its value 16843071 is at position 0 of RES_ARR_T but at
        // position 3 of RES_ARR_S5, after 16842804, 16842965 and 16842998, which shows that
        // positions belong to an array, not to a value.
        RES_ARR_c = new int[]{16843071};
        // Empty array with length 0: any index, including 0, throws
        // ArrayIndexOutOfBoundsException, and a loop over it runs zero times.
        RES_ARR_d = new int[0];
        RES_ARR_e = new int[]{2130968641, 2130968648, 2130968756, 2130968981, 2130969378, 2130969482};
        RES_ARR_f = new int[]{2130968910, 2130969023};
        RES_ARR_g = new int[]{16842994, 2130968695, 2130968696, 2130969137, 2130969138, 2130969201, 2130969336, 2130969339};
        // Holds the same six values, in the same order, as RES_ARR_i4 below, yet it is a distinct
        // array. Writing an element of one leaves the other unchanged, and comparing the two with
        // == gives false.
        RES_ARR_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        RES_ARR_i = new int[]{16842960, 16843161};
        RES_ARR_j = new int[]{16843161, 16843849, 16843850, 16843851};
        RES_ARR_k = new int[]{16842964, 16843919, 16844096, 2130968887, 2130968911, 2130969127, 2130969128, 2130969369};
        RES_ARR_t = new int[]{2130969363, 2130969364, 2130969366, 2130969367};
        RES_ARR_u = new int[]{2130969125, 2130969126};
        RES_ARR_x = new int[]{16843033, 2130969353, 2130969470, 2130969471};
        RES_ARR_y = new int[]{16843074, 2130969467, 2130969468, 2130969469};
        RES_ARR_z = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        RES_ARR_A = new int[]{16842804, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968868, 2130968869, 2130968870, 2130968871, 2130968873, 2130968874, 2130968875, 2130968876, 2130968938, 2130968960, 2130968969, 2130969061, 2130969130, 2130969425, 2130969453};
        // The largest array in the class, with 125 entries and valid positions 0 through 124. The
        // first two values are the two small ones; the remaining 123 run upward from 2130968576.
        RES_ARR_B = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968615, 2130968616, 2130968617, 2130968618, 2130968634, 2130968671, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968698, 2130968699, 2130968716, 2130968723, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968775, 2130968776, 2130968783, 2130968805, 2130968851, 2130968856, 2130968857, 2130968862, 2130968864, 2130968879, 2130968880, 2130968883, 2130968884, 2130968886, 2130968994, 2130969015, 2130969133, 2130969134, 2130969135, 2130969136, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969228, 2130969229, 2130969230, 2130969252, 2130969254, 2130969294, 2130969296, 2130969297, 2130969298, 2130969315, 2130969318, 2130969320, 2130969321, 2130969350, 2130969351, 2130969391, 2130969436, 2130969438, 2130969439, 2130969440, 2130969442, 2130969443, 2130969444, 2130969445, 2130969448, 2130969449, 2130969484, 2130969485, 2130969486, 2130969487, 2130969514, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533};
        RES_ARR_C = new int[]{2130968642, 2130968652, 2130968654, 2130968996, 2130969173, 2130969209, 2130969513};
        RES_ARR_D = new int[]{2130968650, 2130968887, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968989, 2130969222, 2130969224, 2130969225};
        RES_ARR_E = new int[]{2130968650, 2130968887, 2130969030, 2130969033, 2130969035, 2130969036, 2130969039, 2130969051, 2130969052, 2130969053, 2130969060, 2130969181};
        // Shows a value shared between arrays: 2130969323 is element 11 here, after 16843840 at
        // position 0 and ten more, but element 0 of RES_ARR_Q2. A position constant is only good
        // for the one array it was counted against.
        RES_ARR_F = new int[]{16843840, 2130968650, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968667, 2130968668, 2130968669, 2130968975, 2130969323, 2130969326};
        RES_ARR_S = new int[]{2130968622};
        RES_ARR_T = new int[]{16843071, 16843072, 2130968706, 2130968707, 2130968708, 2130968710, 2130968711, 2130968712, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802};
        // 41 entries: six smaller values at positions 0 to 5, then 35 larger ones at positions 6
        // to 40.
        RES_ARR_V = new int[]{16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968719, 2130968720, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968739, 2130968740, 2130968741, 2130968743, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968900, 2130968986, 2130968999, 2130969004, 2130969305, 2130969323, 2130969326, 2130969332, 2130969450, 2130969454};
        RES_ARR_J0 = new int[]{2130968718, 2130968735, 2130968736, 2130968737, 2130969322, 2130969340, 2130969342};
        RES_ARR_R0 = new int[]{2130968759, 2130968760, 2130968803, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130969176, 2130969310, 2130969312, 2130969370, 2130969472, 2130969473, 2130969483};
        RES_ARR_S0 = new int[]{2130969069, 2130969070};
        RES_ARR_T0 = new int[]{16843173, 16843551, 16844359, 2130968623, 2130969057};
        RES_ARR_U0 = new int[]{16843015, 2130968693, 2130968700, 2130968701};
        RES_ARR_V0 = new int[]{2130969056, 2130969368};
        RES_ARR_W0 = new int[]{16842931, 2130969066, 2130969067, 2130969068, 2130969113, 2130969122, 2130969123};
        RES_ARR_X0 = new int[]{2130968631, 2130968632, 2130968655, 2130968761, 2130968872, 2130968974, 2130969349, 2130969457};
        RES_ARR_Y0 = new int[]{2130968887, 2130968919, 2130968986, 2130969332, 2130969337};
        RES_ARR_Z0 = new int[]{2130968659, 2130968660};
        RES_ARR_c1 = new int[]{16842766, 2130968650, 2130968651, 2130968670, 2130968887, 2130968900, 2130968926, 2130968927, 2130968986, 2130968997, 2130969175, 2130969281, 2130969305, 2130969323, 2130969326, 2130969332, 2130969509};
        RES_ARR_s1 = new int[]{2130968659};
        RES_ARR_u1 = new int[]{2130969047, 2130969131};
        RES_ARR_x1 = new int[]{2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967};
        RES_ARR_y1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968959, 2130968968, 2130968969, 2130968970, 2130969507};
        RES_ARR_z1 = new int[]{16843017, 16843264, 2130968971};
        RES_ARR_D1 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        RES_ARR_E1 = new int[]{16843173, 16844052};
        // Its three values equal the last three of RES_ARR_D, which sit at positions 8, 9 and 10
        // there and at 0, 1 and 2 here. The same value needs a different position constant in each
        // array.
        RES_ARR_F1 = new int[]{2130969222, 2130969224, 2130969225};
        RES_ARR_G1 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968861, 2130968863, 2130969180, 2130969331};
        RES_ARR_H1 = new int[]{16842931, 16842996, 16842997, 16843137};
        RES_ARR_I1 = new int[]{16843436, 16843437};
        RES_ARR_J1 = new int[]{2130968643, 2130968644, 2130968645, 2130968646};
        RES_ARR_K1 = new int[]{2130969150, 2130969151, 2130969152, 2130969153, 2130969154};
        RES_ARR_L1 = new int[]{16843296};
        RES_ARR_N1 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968650, 2130968651, 2130968812, 2130968887, 2130968998, 2130969000, 2130969001, 2130969002, 2130969005, 2130969006, 2130969305, 2130969323, 2130969326, 2130969371, 2130969372};
        RES_ARR_h2 = new int[]{2130968717, 2130969322, 2130969342};
        RES_ARR_i2 = new int[]{16843277, 2130968837, 2130968838, 2130968839, 2130968840, 2130969295, 2130969534, 2130969535, 2130969536};
        RES_ARR_r2 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969031, 2130969040, 2130969041, 2130969048, 2130969049, 2130969053};
        RES_ARR_C2 = new int[]{16843237, 2130968709, 2130968719, 2130968721, 2130969305, 2130969323, 2130969326, 2130969365, 2130969371, 2130969372};
        // This array and RES_ARR_N2 hold the same two values but come from separate new
        // expressions. They are two objects, so K2 == N2 is false and only Arrays.equals reports
        // them as equal.
        RES_ARR_K2 = new int[]{2130968700, 2130969510};
        RES_ARR_N2 = new int[]{2130968700, 2130969510};
        // These two values also appear side by side, in the same order, in RES_ARR_F, RES_ARR_V,
        // RES_ARR_c1 and RES_ARR_E4, at different positions in each of those arrays.
        RES_ARR_Q2 = new int[]{2130969323, 2130969326};
        RES_ARR_T2 = new int[]{16844159, 2130969130};
        RES_ARR_W2 = new int[]{16842804, 16844159, 2130969130};
        RES_ARR_a3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        RES_ARR_b3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968624, 2130968791, 2130969005, 2130969006, 2130969210, 2130969330, 2130969489};
        RES_ARR_c3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969280, 2130969373};
        RES_ARR_d3 = new int[]{16842964, 16842973, 16843039, 2130968887, 2130968980, 2130969030, 2130969032, 2130969034, 2130969035, 2130969036, 2130969037, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969050, 2130969053, 2130969181};
        RES_ARR_z3 = new int[]{16843126, 16843465, 2130969219};
        // One-entry arrays such as this one, RES_ARR_C3, RES_ARR_F3 and RES_ARR_H3 accept only
        // position 0; any constant with a nonzero value overruns them.
        RES_ARR_A3 = new int[]{2130969362};
        RES_ARR_B3 = new int[]{16843065, 2130968746, 2130968747, 2130968977, 2130969019, 2130969020, 2130969021, 2130969022, 2130969026, 2130969132, 2130969494};
        RES_ARR_C3 = new int[]{2130969512};
        RES_ARR_D3 = new int[]{2130969221, 2130969227};
        RES_ARR_E3 = new int[]{16842948, 16842987, 16842993, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130969065, 2130969304, 2130969348, 2130969354};
        RES_ARR_F3 = new int[]{2130969025};
        RES_ARR_H3 = new int[]{2130968666};
        RES_ARR_J3 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968749, 2130968784, 2130968842, 2130968976, 2130969007, 2130969062, 2130969291, 2130969292, 2130969313, 2130969314, 2130969374, 2130969382, 2130969516};
        RES_ARR_K3 = new int[]{2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817};
        RES_ARR_V3 = new int[]{2130969323, 2130969326, 2130969371, 2130969372};
        RES_ARR_W3 = new int[]{16842788, 16843078, 16843486, 16843487, 2130968978, 2130968979, 2130969058, 2130969059, 2130969458, 2130969459, 2130969460, 2130969464, 2130969465, 2130969466, 2130969494, 2130969495, 2130969496, 2130969497};
        RES_ARR_X3 = new int[]{2130969345, 2130969346, 2130969347};
        RES_ARR_Y3 = new int[]{16843039, 2130968608, 2130968627, 2130968647, 2130968650, 2130968651, 2130968887, 2130969171};
        RES_ARR_h4 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969253};
        RES_ARR_i4 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // Holds the single value 16843161, which is also element 0 of RES_ARR_j and element 1 of
        // RES_ARR_i.
        RES_ARR_j4 = new int[]{16843161};
        RES_ARR_k4 = new int[]{16843044, 16843045, 16843074, 2130969335, 2130969352, 2130969387, 2130969388, 2130969392, 2130969461, 2130969462, 2130969463, 2130969493, 2130969498, 2130969499};
        // Its only value, 2130969510, is the second element of both RES_ARR_K2 and RES_ARR_N2 and
        // is read here at position 0.
        RES_ARR_l4 = new int[]{2130969510};
        RES_ARR_m4 = new int[]{16842754, 16842994, 16843087};
        // 25 entries, positions 0 to 24. The values climb by one up to position 21 (2130969416),
        // then step by two to 2130969418 at position 22. A position therefore cannot be computed
        // as the value minus the first value past position 21: 2130969418 minus 2130969395 gives
        // 23, but its position is 22.
        RES_ARR_n4 = new int[]{2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969418, 2130969419, 2130969420};
        RES_ARR_o4 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968960, 2130968969, 2130969425, 2130969453};
        RES_ARR_C4 = new int[]{2130969451};
        // With 62 entries, its positions run 0 to 61, so even the largest int constant in the
        // class, RES_M5 = 61, stays in range here and reads the last value, 2130969381.
        RES_ARR_E4 = new int[]{16842766, 16842906, 16843088, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968982, 2130968983, 2130968984, 2130968985, 2130968990, 2130968991, 2130968992, 2130968993, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969247, 2130969248, 2130969249, 2130969277, 2130969278, 2130969279, 2130969323, 2130969326, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969379, 2130969380, 2130969381};
        RES_ARR_N5 = new int[]{16842804, 2130968898, 2130968899};
        RES_ARR_R5 = new int[]{16842927, 16843072, 2130968694, 2130968757, 2130968758, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130969148, 2130969149, 2130969172, 2130969181, 2130969202, 2130969203, 2130969253, 2130969375, 2130969376, 2130969377, 2130969472, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481};
        RES_ARR_S5 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968650};
        RES_ARR_T5 = new int[]{16842752, 16842970, 2130969223, 2130969226, 2130969455};
        RES_ARR_U5 = new int[]{16842964, 2130968650, 2130968651};
        // Holds the single value 16842948, which is also element 0 of RES_ARR_E3 and element 1 of
        // RES_ARR_G1.
        RES_ARR_V5 = new int[]{16842948};
        // The last assignment in the block. Once it completes, class initialization finishes, and
        // the Java memory model makes every array assigned above visible to any thread that then
        // uses the class, with no further setup call needed.
        RES_ARR_W5 = new int[]{16842960, 16842994, 16842995};
    }
}
