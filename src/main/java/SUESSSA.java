import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Scanner;

class SUESSSA {

    /**
     * M and N are read while the object is being built, so every array below is sized from the
     * first two numbers typed in.
     */
    Scanner sc= new Scanner (System.in);
    int M= sc.nextInt();
    int N= sc.nextInt();

    /**
     * Row i is a species, column j is a reaction. A negative entry marks a consumed species and is
     * also its coefficient.
     */
    int a[][]=new int [M][N];//Stoichiometry matrix (species x reactions)
     int up =0;         //total number of out-of-bound species updates
    double k[]=new double [N];// array of chemical kinetic rate constants

    double sigma[]=new double [M];//Total propensity of transitions of species
    int conc[]=new int[M];
    int conc_L[]=new int[M];
    int conc_H[]=new int[M];
    double fluc;
    int no_spec_per_reac[]=new int[N];// total number of species per reaction
    int no_input_spec_per_reac[]=new int[N];// array of total number of input species per reaction
    int interacttran[]=new int[M];//Number of transitions interacting
    int alreadyused[]=new int[N];
    int spec_per_reac[][]=new int[N][];
    int input_spec_per_reac[][]=new int[N][];
    int change_input_conc[][]=new int[N][];
    int change_conc[][]=new int[N][];

    int lookuptable[][]=new int [M][];

    double pie[][]=new double[M][];

    double pie_H[][]=new double[M][];
    double pie_L[][]=new double[M][];
    //Dynamic data structures-begin
    int rso_index[]=new int[M];
    int rso1[]=new int[M];
    int rso2[][]=new int[M][];
    //Dynamic data structures-end
    int rsoindex=0;
    double prop[] = new double[N];

    double totalprop=0.0;

    double deltotalprop=0.0;
    double delselector=0.0;


    double selector=0.0;
    int ival=0,jval=0,ival1=0;
    double transitionfiretime;
    double u;
    double totaltransitionfiringtime=0.0;

    /**
     * Sets the population bounds used for the propensity bounds. Below 25 the bound is ±4, floored
     * at 0 (conc=3 gives 0..7). From 25 upward it is a fraction fluc, truncated (conc=100 with
     * fluc=0.1 gives 90..110).
     */
    public void slow_update(int s)
    {

        if (conc[s] <= 0)
        {
            conc_L[s] = 0;
            conc_H[s] = 0;
        }
        //Upto 25
        else if (conc[s] < 25)
        {
            conc_H[s] = conc[s] + 4;
            if (conc[s] - 4 > 0)
                conc_L[s] = conc[s] - 4;
            else
                conc_L[s] = 0;
        }
        else
        {
            conc_L[s] = (int) (conc[s] * (1 - fluc));
            conc_H[s] = (int) (conc[s] * (1.0 + fluc));
        }
    }

    public int firingtran(){
        // Selection of a transition-Step 1
        int done=0;
        u=1.0;
        while(done!=1){

            double target=totalprop*Math.random();// generate a random number between 0 and total propensity
            // selector keeps the running sum of sigma over the positions of rso1 up to and
            // including ival1, the last chosen block whole. When target lies beyond it, the scan
            // resumes after ival1 instead of starting again from zero.
            if(target>selector) {
                int i1;
                for (i1 = ival1+1; i1 < M; i1++) {

                    selector = selector + sigma[rso1[i1]];


                    if (selector > target) {
                        selector = selector - sigma[rso1[i1]];
                        ival = rso1[i1];
                        ival1 = i1;
                        break;
                    }
                }


                // Finding old-to-new inverse-The SUESS like modification
                if (i1 != 0 && i1 < M) {
                    int temp = rso1[i1];
                    rso1[i1] = rso1[i1 - 1];
                    rso1[i1 - 1] = temp;
                    rso_index[ival] = rso_index[ival] - 1;
                    rso_index[rso1[i1]] = rso_index[rso1[i1]] + 1;

                }


                int i2;
                double prefix = selector;
                // The transition search continues the same running sum through the pie_H entries
                // of species ival. Because these add up to sigma[ival], target falls inside this
                // block.
                for (i2 = 0; i2 < interacttran[ival]; i2++) {
                    selector += pie_H[ival][rso2[ival][i2]];
                    if (selector > target) {
                        jval = rso2[ival][i2];

                        break;
                    }
                }
                selector = prefix + sigma[ival];

                // Finding old-to-new inverse-The SUESS like modification
                if (i2 != 0 && i2 < interacttran[ival]) {
                    int temp = rso2[ival][i2];
                    rso2[ival][i2] = rso2[ival][i2 - 1];
                    rso2[ival][i2 - 1] = temp;

                }
            }
            else{
                selector=0;
                int i1;
                for (i1 = 0; i1 < M; i1++) {

                    selector = selector + sigma[rso1[i1]];

                    if (selector > target) {
                        selector = selector - sigma[rso1[i1]];
                        ival = rso1[i1];
                        ival1 = i1;
                        break;
                    }
                }

                // Finding old-to-new inverse-The SUESS like modification
                if (i1 != 0 && i1 < M) {
                    int temp = rso1[i1];
                    rso1[i1] = rso1[i1 - 1];
                    rso1[i1 - 1] = temp;
                    rso_index[ival] = rso_index[ival] - 1;
                    rso_index[rso1[i1]] = rso_index[rso1[i1]] + 1;

                }


                int i2;
                double prefix = selector;
                for (i2 = 0; i2 < interacttran[ival]; i2++) {
                    selector += pie_H[ival][rso2[ival][i2]];
                    if (selector > target) {
                        jval = rso2[ival][i2];

                        break;
                    }
                }
                selector = prefix + sigma[ival];

                // Finding old-to-new inverse-The SUESS like modification
                if (i2 != 0 && i2 < interacttran[ival]) {
                    int temp = rso2[ival][i2];
                    rso2[ival][i2] = rso2[ival][i2 - 1];
                    rso2[ival][i2 - 1] = temp;

                }
            }

            double random = Math.random();//generates a random number between 0  to 1

            // Fast acceptance: if random <= pie_L/pie_H, the transition is accepted without
            // computing its exact propensity. When pie_L is 0 this shortcut is skipped.
            if (!(pie_L[ival][jval] != 0 && random <= pie_L[ival][jval] / pie_H[ival][jval])) {

                int reac = lookuptable[ival][jval];
                pie[ival][jval] = conc[ival] * k[reac];

                for (int k = 0; k < no_input_spec_per_reac[reac]; k++) {
                    if (input_spec_per_reac[reac][k] != ival) {
                        pie[ival][jval] = pie[ival][jval] * conc[input_spec_per_reac[reac][k]];

                    }
                    if (change_input_conc[reac][k] == -2) {
                        pie[ival][jval] = pie[ival][jval] * ((conc[(input_spec_per_reac[reac][k])]) - 1) * 0.5;

                    }
                    if (change_input_conc[reac][k] == -3) {
                        pie[ival][jval] = pie[ival][jval] * ((conc[(input_spec_per_reac[reac][k])]) - 1) * ((conc[(input_spec_per_reac[reac][k])]) - 2) / 6.0;
                    }


                }

                // Slow acceptance compares against the exact propensity, so the overall acceptance
                // probability is pie/pie_H. This only holds while pie_H is at least pie, which the
                // bounds from slow_update are there to keep.
                if (pie[ival][jval] != 0 && random <= (pie[ival][jval] / pie_H[ival][jval])) {
                    done = 1;
                }
                else
                    done = 0;
            }
            else
                done=1;
            // A fresh uniform is multiplied in on every attempt, rejected ones included, so
            // -ln(u)/totalprop in main adds one exponential waiting time per attempt. For example,
            // two attempts with 0.5 and 0.4 give u=0.2 and a step of about 1.609/totalprop.
            u=u*Math.random();
        }


        // Returns the reaction index, not the position inside the species block.
        return lookuptable[ival][jval];


    }
    public void exec(int rxn){
        for(int p=0;p<no_spec_per_reac[rxn];p++)

        {

            int sp = spec_per_reac[rxn][p];
            conc[sp] += change_conc[rxn][p];


            // Populations are clamped at zero, so later propensities never use negative counts.
            if (conc[sp] < 0)
                conc[sp] = 0;

        }



    }




    public void calcpropensity(){

        totalprop = 0;
        int n = 0;
        for (int i = 0; i < N; i++) {
            prop[i] = 1;
        }
        //Allocating the size for lookup and trie-begin
        for (int i = 0; i < M; i++)
            interacttran[i] = 0;

        for (int i = 0; i < N; i++)
            alreadyused[i] = 0;

        for (int i = 0; i < M; i++) {
            for (int j = 0; j < N; j++) {
                // Each reaction belongs to exactly one species block, the lowest-index species
                // that consumes it. alreadyused marks reactions already claimed.
                if (a[i][j] < 0 && alreadyused[j] == 0) {

                    interacttran[i]++;
                    alreadyused[j] = 1;
                }
            }
        }
        for (int i = 0; i < N; i++)
            alreadyused[i] = 0;

        for (int i = 0; i < M; i++)
        {
            lookuptable[i] = new int[interacttran[i]]; //dynamic memory allocation
            rso2[i] = new int[interacttran[i]];
        }

        for (int i = 0; i < M; i++)
            for (int j = 0; j < interacttran[i]; j++)
                rso2[i][j] = j;


        for (int i = 0; i < M; i++)
        {
            pie[i] = new double[interacttran[i]];
            pie_H[i] = new double[interacttran[i]];
            pie_L[i] = new double[interacttran[i]];
        }
        //Allocating the size for lookup and trie-end

        //computing the lookup table and comparing and putting in the trie-begin
        for (int i = 0; i < M; i++) {
            for (int j = 0; j < N; j++) {
                // Uses the same claiming rule as the counting pass above, so n never goes past
                // interacttran[i]. alreadyused must be cleared between the two passes.
                if (a[i][j] < 0 && alreadyused[j] == 0) {
                    lookuptable[i][n++] = j;

                    alreadyused[j] = 1;

                }
            }
            n = 0;
        }
        //computing the lookup table and comparing and putting in the trie-end


        //computing the propensity of transitions with current, upper and lower populations-begin
        for (int i = 0; i < M; i++) {

            for (int j = 0; j < interacttran[i]; j++) {

                int rxn = lookuptable[i][j];

                pie[i][j] = conc[i] * prop[rxn] * k[rxn];
                pie_H[i][j] = conc_H[i] * prop[rxn] * k[rxn];
                pie_L[i][j] = conc_L[i] * prop[rxn] * k[rxn];


                for (int k1 = 0; k1 < no_input_spec_per_reac[rxn]; k1++) {

                    if (input_spec_per_reac[rxn][k1] != i) {

                        pie[i][j] = pie[i][j] * conc[input_spec_per_reac[rxn][k1]];
                        pie_H[i][j] = pie_H[i][j] * conc_H[input_spec_per_reac[rxn][k1]];
                        pie_L[i][j] = pie_L[i][j] * conc_L[input_spec_per_reac[rxn][k1]];
                    }
                    // For a species consumed twice, block species or not, multiplying by (x-1)/2
                    // after its x gives x(x-1)/2 pairs. For example, x=5 gives 10.
                    if (change_input_conc[rxn][k1] == -2) {
                        pie[i][j] = pie[i][j] * ((conc[(input_spec_per_reac[rxn][k1])]) - 1) * 0.5;
                        pie_H[i][j] = pie_H[i][j] * ((conc_H[(input_spec_per_reac[rxn][k1])]) - 1) * 0.5;
                        pie_L[i][j] = pie_L[i][j] * ((conc_L[(input_spec_per_reac[rxn][k1])]) - 1) * 0.5;
                    }
                    // For three copies the factor is (x-1)(x-2)/6, giving x(x-1)(x-2)/6. For
                    // example, x=5 gives 10.
                    if (change_input_conc[rxn][k1] == -3) {
                        pie[i][j] = pie[i][j] * ((conc[(input_spec_per_reac[rxn][k1])]) - 1) * ((conc[(input_spec_per_reac[rxn][k1])]) - 2) / 6.0;
                        pie_H[i][j] = pie_H[i][j] * ((conc_H[(input_spec_per_reac[rxn][k1])]) - 1) * ((conc_H[(input_spec_per_reac[rxn][k1])]) - 2) / 6.0;
                        pie_L[i][j] = pie_L[i][j] * ((conc_L[(input_spec_per_reac[rxn][k1])]) - 1) * ((conc_L[(input_spec_per_reac[rxn][k1])]) - 2) / 6.0;
                    }


                }
            }

        }
        //computing the propensity of transitions with current, upper and lower populations-end
        //add the upper-bound propensities to sigma of each species block
        for (int i = 0; i < M; i++) {
            for (int j = 0; j < interacttran[i]; j++) {
                // sigma is added to, not reset, so it relies on starting at zero. This method is
                // called once, before the simulation loop.
                sigma[i] = sigma[i] + pie_H[i][j];
            }
        }
        for (int i = 0; i < M; i++) {
            totalprop += sigma[i];
        }
    }
    // Rebuilds pie_L, pie_H and sigma of species block sp from the current bounds, keeping
    // totalprop and selector in step.
    public void updateblock(int sp){
        totalprop = totalprop - sigma[sp];
        // The saved prefix in selector includes sp only when sp sits at a position of rso1
        // up to ival1. In that case it must lose the old sigma here and gain the new one
        // below.
        if (rso_index[sp] <= ival1) {
            selector = selector - sigma[sp];

        }

        sigma[sp] = 0;


        for (int j = 0; j < interacttran[sp]; j++) {
            int rxn2 = lookuptable[sp][j];

            // Only the bounds of the block are rebuilt here. The exact pie is recomputed
            // in firingtran when a transition reaches the slow test.
            pie_L[sp][j] = conc_L[sp] * k[rxn2];
            pie_H[sp][j] = conc_H[sp] * k[rxn2];


            for (int k2 = 0; k2 < no_input_spec_per_reac[rxn2]; k2++) {
                if (input_spec_per_reac[rxn2][k2] != sp) {
                    pie_H[sp][j] = pie_H[sp][j] * conc_H[input_spec_per_reac[rxn2][k2]];
                    pie_L[sp][j] = pie_L[sp][j] * conc_L[input_spec_per_reac[rxn2][k2]];
                }
                if (change_input_conc[rxn2][k2] == -2) {
                    pie_H[sp][j] = pie_H[sp][j] * ((conc_H[(input_spec_per_reac[rxn2][k2])]) - 1) * 0.5;
                    pie_L[sp][j] = pie_L[sp][j] * ((conc_L[(input_spec_per_reac[rxn2][k2])]) - 1) * 0.5;
                }
                if (change_input_conc[rxn2][k2] == -3) {
                    pie_H[sp][j] = pie_H[sp][j] * ((conc_H[(input_spec_per_reac[rxn2][k2])]) - 1) * ((conc_H[(input_spec_per_reac[rxn2][k2])]) - 2) / 6.0;
                    pie_L[sp][j] = pie_L[sp][j] * ((conc_L[(input_spec_per_reac[rxn2][k2])]) - 1) * ((conc_L[(input_spec_per_reac[rxn2][k2])]) - 2) / 6.0;
                }

            }
            sigma[sp] = sigma[sp] + pie_H[sp][j];

        }
        totalprop += sigma[sp];
        // A block that falls to zero may be the last one firing. Summing sigma afresh keeps
        // totalprop exactly zero then, so the loops in main stop instead of drawing forever.
        if (sigma[sp] == 0) {
            totalprop = 0;
            for (int i = 0; i < M; i++)
                totalprop += sigma[i];
        }
        if (rso_index[sp] <= ival1) {
            selector = selector + sigma[sp];


        }
    }
    public void updatedirectedgraph(int rxn){
        for (int p = 0; p < no_spec_per_reac[rxn]; p++) {
            int sp = spec_per_reac[rxn][p];
            // Bounds are rebuilt only when the population leaves [conc_L, conc_H] or reaches zero.
            // Otherwise the stored upper and lower propensities stay valid and no block is
            // touched.
            boolean check_cond = (conc[sp] != 0 && (conc[sp] < conc_L[sp] || conc[sp] > conc_H[sp])) || conc[sp] <= 0;
            if (check_cond) {
                slow_update(sp);

                //updating all the bits of the tries-begin

                up++;
                // Every block holding a reaction that consumes sp, its own block included, has
                // pie_L and pie_H made from sp's bounds, so each of them is rebuilt with them.
                for (int i = 0; i < M; i++) {
                    for (int j = 0; j < interacttran[i]; j++) {
                        if (a[sp][lookuptable[i][j]] < 0) {
                            updateblock(i);
                            break;
                        }
                    }
                }


            }
        }
    }

    public static void main(String[] args){
        System.out.println(" Enter the values of the number of species and reactions ");
        SUESSSA temp=new SUESSSA();
        System.out.println("Reading File from Java code");
        String strFile = "xyz.txt";
        String strRate = "k.txt";
        String strConc = "conc.txt";
        try{
            FileReader fr= new FileReader(strFile);
            FileReader fr1= new FileReader(strRate);
            FileReader fr2= new FileReader(strConc);
            BufferedReader br = new BufferedReader(fr);
            BufferedReader br1 = new BufferedReader(fr1);
            BufferedReader br2 = new BufferedReader(fr2);
            String line;
            File file = new File("outputfile.csv");
            if (!file.exists())
                file.createNewFile();

            FileWriter fw = new FileWriter(file.getAbsoluteFile());

            BufferedWriter bw = new BufferedWriter(fw);

            int cnt=0,c=0,r=0;
            // Each line of xyz.txt is one species row holding N comma-separated integers. More
            // than M lines, or fewer than N fields, throws and ends up in the catch below.
            while((line = br.readLine()) != null){
                String[] fields = line.split(",");
                for(int j=0; j<temp.N;j++){
                    temp.a[r][c++]=Integer.parseInt(fields[j]);
                }
                r++;
                c=0;

            }
           cnt=0;
            while((line = br1.readLine()) != null){
                temp.k[cnt++]= Double.parseDouble(line);
            }
            int[] initconc = new int[temp.M];
            cnt=0;
            while((line = br2.readLine()) != null){
                initconc[cnt++]=Integer.parseInt(line.trim());
            }
            for(int j=0;j<temp.N;j++){
                for(int i=0;i<temp.M;i++){
                    if(temp.a[i][j]!=0)
                        temp.no_spec_per_reac[j]+=1;
                    if(temp.a[i][j]<0)
                        temp.no_input_spec_per_reac[j]+=1;
                }

            }
            for(int l=0;l<temp.N;l++)
            {
                temp.spec_per_reac[l] = new int[temp.no_spec_per_reac[l]];
                temp.change_conc[l] = new int[temp.no_spec_per_reac[l]];
                temp.input_spec_per_reac[l] = new int[temp.no_input_spec_per_reac[l]];
                temp.change_input_conc[l] = new int[temp.no_input_spec_per_reac[l]];
            }
            // Species are stored in increasing index order. input_spec_per_reac holds only the
            // negative entries, with their coefficients in change_input_conc.
            for(int j=0;j<temp.N;j++) {
                int m = 0,n=0;
                for(int i=0;i<temp.M;i++){
                    if(temp.a[i][j]!=0)
                    {temp.spec_per_reac[j][m] = i;
                        temp.change_conc[j][m++] = temp.a[i][j];
                    }

                    if(temp.a[i][j]<0) {
                        temp.input_spec_per_reac[j][n] = i;
                        temp.change_input_conc[j][n++] = temp.a[i][j];
                    }
                }
            }
            System.out.println("Input the fluctuation interval for species populations. For example 0.1 for 10%");
            temp.fluc=temp.sc.nextDouble();
            for(int s=0;s<temp.M;s++){
                temp.conc[s]=initconc[s];
                temp.slow_update(s);
            }
            // rso1 starts as the identity order, and rso_index records each species' position in
            // it.
            for (int i = 0; i < temp.M; i++) {
                temp.rso1[i] = i;
            }
            for (int i = 0; i < temp.M; i++) {
                temp.rso_index[i] = i;
            }
            temp.calcpropensity();
            // Starting selector above totalprop makes the first firingtran call take the full scan
            // from position 0, because no saved prefix exists yet.
            temp.selector=temp.totalprop+1;
            System.out.println(" Enter total number of simulation steps");
            //execution of steps - begin
            int g=10,s=0;
            int reac;
            int q=temp.sc.nextInt();
            System.out.println("If you want to write the output in file then, press 1 and if not then, press 0");
            int n=temp.sc.nextInt();
            long searchstart = 0,searchend=0,searchtime=0;
            long updatestart = 0,updateend=0,updatetime=0;
            long start=0,end=0,timetaken=0;

            if(n==1)
            {
                System.out.println("Enter the number of simulation steps you want to be written in the file. Steps must be less than total no. of simulation steps ");
                int nf= temp.sc.nextInt();
                // Rows are written every q/nf steps. For example, q=1000 and nf=10 write at s=99,
                // 199 and so on. nf of 0 throws ArithmeticException, and nf greater than q makes g
                // zero, so no row is ever written.
                g=q/nf;
                bw.write("time"+"  ");
                for(int i=0;i<temp.M ;i++){
                    String str="species"+i+"  ";
                    bw.write(str);
                }
                bw.write("\n");
                start=System.currentTimeMillis();
                while(s<q && temp.totalprop>0){

                    searchstart=System.currentTimeMillis();
                    reac=temp.firingtran();
                    searchend=System.currentTimeMillis();
                    searchtime=searchtime+(searchend-searchstart);
                    // u and totalprop are read right after firingtran, before exec and the update
                    // change totalprop.
                    temp.transitionfiretime=-Math.log(temp.u)/temp.totalprop;
                    temp.exec(reac);
                    // Only updatedirectedgraph is timed as update time. exec falls outside both
                    // timers.
                    updatestart=System.currentTimeMillis();

                    //calulate propensity
                    temp.updatedirectedgraph(reac);
                    updateend=System.currentTimeMillis();
                    updatetime=updatetime+(updateend-updatestart);

                    //counting execution of steps-begin
                    s++;
                    temp.totaltransitionfiringtime=temp.totaltransitionfiringtime+temp.transitionfiretime;
                    //counting execution of steps-end

                    if(s==g-1)
                    {
                        g=g+q/nf;
                        String time=String.valueOf(temp.totaltransitionfiringtime);
                        bw.write(time+"  ");
                        for(int i=0;i<temp.M ;i++){
                            String num=String.valueOf(temp.conc[i]);
                            bw.write(num+"  ");
                        }
                        bw.write("\n");
                    }
                }
                end=System.currentTimeMillis();
            }
            else
            {
                start=System.currentTimeMillis();
                while(s<q && temp.totalprop>0){
                    searchstart=System.currentTimeMillis();
                    reac=temp.firingtran();
                    searchend=System.currentTimeMillis();
                    searchtime=searchtime+(searchend-searchstart);
                    temp.transitionfiretime=-Math.log(temp.u)/temp.totalprop;

                    temp.exec(reac); //add the newvalues to the concentration
                    updatestart=System.currentTimeMillis();

                    temp.updatedirectedgraph(reac); //modify the lookup tree[]

                    updateend=System.currentTimeMillis();
                    updatetime=updatetime+(updateend-updatestart);

                    s++;
                    temp.totaltransitionfiringtime=temp.totaltransitionfiringtime+temp.transitionfiretime;
                }
                end=System.currentTimeMillis();
            }

            timetaken=(end-start);
            temp.totalprop=0.0;
            temp.deltotalprop=0.0;
            temp.delselector=0.0;
            temp.selector=0.0;
            temp.ival=0;
            temp.jval=0;
            temp.ival1=0;
            System.out.println(" Search time "+searchtime+"ms");
            System.out.println(" Update time "+updatetime+"ms");
            System.out.println(" Total simulation time " + timetaken+"ms");

            //execution of steps - end
            bw.close();
            br.close();
            br1.close();
            br2.close();


        } catch(Exception e){
            System.out.println("Error while reading file line by line:" + e.getMessage());
        }

    }
}
